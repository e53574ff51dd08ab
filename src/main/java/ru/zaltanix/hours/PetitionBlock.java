/*
 * Writes the petitions section (none for the daytime hour, where parseText returns null): title,
 * intro, the response whose processed text is reused inside the petition list, then Our Father.
 */
package ru.zaltanix.hours;

import ru.zaltanix.io.TextImporterInterface;
import ru.zaltanix.io.TextProcessor;
import ru.zaltanix.liturgy.LiturgyHours;

public class PetitionBlock extends HoursBlock {
	public PetitionBlock(TextProcessor proc) {
		super(proc);
	}

	public String processText(String left, String resp) {
		if (left == null)
			return null;
		// In speech mode "~—" becomes a newline and "~~" collapses to one "~" before each
		// remaining "~" is replaced by the response on its own line; e.g. "A~B" with response R
		// gives "A\nR\nB".
		if (m_proc.m_speechMode)
			return left.replace("~—", "\n").replace("~~", "~")
					.replace("~", "\n" + resp + "\n");
		left = left.replace("~—",
				"<br><span class='spanred'>—</span>");
		return left.replace("~", "<p class='parhalf'>");
	}

	@Override
	public String parseText(int hour) throws Exception {
		if (m_proc.m_hour == LiturgyHours.DAYTIME)
			return null; // no petitions here
		TextImporterInterface ti = m_proc.textImporter();
		if (!m_proc.m_speechMode)
			appendPAR("ПРОШЕНИЯ", "rdtitle");
		appendPAR(ti.petitionIntro(), "ptintro", TextProcessor.KEY_READING, "rd");
		String resp = appendPAR(ti.petitionResponse(), "ptresp", TextProcessor.KEY_READING, "pstitle");
		beginTitle("resphalf");
		append(processText(m_proc.process("pt", ti.petitionText()), resp));
		endTitle();
		appendPAR(ti.ourFather(), "ourFather", TextProcessor.KEY_NO, "text"); // no filter on
															// Our Father
		return finalString();
	}

}
