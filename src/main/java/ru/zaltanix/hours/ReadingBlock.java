/*
 * Renders a reading with its heading, optional reflection, text and response. The hour decides the
 * heading, the closing line and the response title, and speech mode drops every heading.
 */
package ru.zaltanix.hours;

import ru.zaltanix.io.TextImporterInterface;
import ru.zaltanix.io.TextProcessor;
import ru.calnovan.RomanNumbers;
import ru.zaltanix.liturgy.LiturgyHours;

public class ReadingBlock extends HoursBlock
{
	public ReadingBlock(TextProcessor p){ super(p); }

	public String parseText(int reading_index) throws Exception
	{
		final TextImporterInterface tii = m_proc.textImporter();

		// For Lectio, index 0 is not a reading: only the opening response "resp0" is rendered and
		// returned.
		if (m_proc.m_hour == LiturgyHours.LECTIO && reading_index == 0) {
			beginTitle("resp");
			append(processResp(m_proc.process("resp0", tii.responseText(0))));
			endTitle();
			return finalString();
		}

		if (!m_proc.m_speechMode) {
			beginTitle("rdtitle");
			if (m_proc.m_hour == LiturgyHours.LECTIO) {
				// Lectio numbers readings in Roman numerals, so index 2 gives "II ЧТЕНИЕ: "; other
				// hours use the short-reading heading.
				appendHtml(RomanNumbers.toString(reading_index) + " ЧТЕНИЕ: ");
			} else {
				appendHtml("КРАТКОЕ ЧТЕНИЕ: ");
			}
			append(m_proc.process("rdtitle", tii.readingTitle(reading_index), TextProcessor.KEY_READING, reading_index));
			endTitle();
			if (m_proc.m_hour == LiturgyHours.LECTIO)
				appendPAR(tii.readingReflection(reading_index),	"rdref", TextProcessor.KEY_READING, reading_index);
		}
		appendPAR(tii.readingText(reading_index), "rd", TextProcessor.KEY_READING, reading_index);
		// Daytime and Compline close with a line break. Other hours except Lectio get a note
		// suggesting a moment of silence, in display mode only.
		if (m_proc.m_hour == LiturgyHours.DAYTIME || m_proc.m_hour == LiturgyHours.COMPLINE)
			appendBR();
		else if (m_proc.m_hour != LiturgyHours.LECTIO && !m_proc.m_speechMode)
			appendPAR("Если позволяют обстоятельства, за чтением может следовать некоторое время молчания.", "rdcmt", TextProcessor.KEY_NO, "comment");

		if (!m_proc.m_speechMode) {
			String resp1 = "ОТВЕТ";
			if (m_proc.m_hour == LiturgyHours.LECTIO) {
				String title = tii.responseTitle(reading_index);
				if (title != null && !title.isEmpty())
					resp1 = title.replace("ОТВЕТ", "ОТВЕТ:");
			}
			appendPAR(resp1, "resptitle", TextProcessor.KEY_READING, reading_index);
		}
		beginTitle("resp");
		append(processResp(m_proc.process("resp", tii.responseText(reading_index), TextProcessor.KEY_READING, reading_index)));
		endTitle();

		return finalString();
	}
}
