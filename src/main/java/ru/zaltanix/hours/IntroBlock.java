/*
 * Builds the opening section: the day name, an HTML heading, the fixed intro comment and
 * introduction, then the intro psalm chosen by the processor's m_intro value, all collected in the
 * inherited buffer and returned through finalString.
 */
package ru.zaltanix.hours;

import ru.zaltanix.io.TextProcessor;

public class IntroBlock extends HoursBlock {
	PsalmIntroBlock m_ps;
	ConstantBlocks m_cblock;
	DayNameBlock m_day;

	public IntroBlock(TextProcessor proc) {
		super(proc);
		// initialize child objects
		m_ps = new PsalmIntroBlock(m_proc);
		m_cblock = new ConstantBlocks(m_proc);
		m_day = new DayNameBlock(m_proc);
	}

	@Override
	public String blockName() {
		return "Предначинание";
	}

	@Override
	public String parseText(int day) throws Exception {
		append(m_day.parseText(1));
		appendHtml("<h2 class='hour'>" + blockName() + "</h2>\n");
		append(m_cblock.IntroComment());
		append(m_cblock.parseIntroduction());
		append(m_ps.parseText(m_proc.m_intro));
		return finalString();
	}
}
