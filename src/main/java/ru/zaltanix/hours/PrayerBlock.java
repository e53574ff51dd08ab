/*
 * Writes the closing prayer: daytime and compline hours first get a break and an invitation line,
 * a title is added outside speech mode, and compline ends with an Amen response that appendHtml
 * emits only in HTML mode.
 */
package ru.zaltanix.hours;

import ru.zaltanix.io.TextImporterInterface;
import ru.zaltanix.io.TextProcessor;
import ru.zaltanix.liturgy.LiturgyHours;

public class PrayerBlock extends HoursBlock {
	public PrayerBlock(TextProcessor proc) {
		super(proc);
	}

	@Override
	public String parseText(int day) throws Exception {
		TextImporterInterface ti = m_proc.textImporter();
		if (m_proc.m_hour == LiturgyHours.DAYTIME
				|| m_proc.m_hour == LiturgyHours.COMPLINE) {
			appendBR();
			appendPAR("Помолимся:", "resp");
		}
		if (!m_proc.m_speechMode)
			appendPAR("Молитва", "psname");
		appendPAR(ti.prayerText(), "pray", TextProcessor.KEY_PRAYER, "rd");
		if (m_proc.m_hour == LiturgyHours.COMPLINE)
			appendHtml("<span class='spanred'>Отв.</span> <span>Аминь.</span>");
		return finalString();
	}
}
