/*
 * Assembles the office of readings from child blocks sharing one TextProcessor, appending each
 * child's finished string in order and returning this buffer through finalString, which also
 * clears it.
 */
package ru.zaltanix.hours;

import ru.zaltanix.io.TextProcessor;

public class LectioBlock extends HoursBlock {
	DayNameBlock m_day;
	PsalmBlock m_ps;
	HymnBlock m_hymn;
	ConstantBlocks m_cblock;
	ReadingBlock m_read;
	PrayerBlock m_pray;

	public LectioBlock(TextProcessor proc) {
		super(proc);
		// child blocks
		m_day = new DayNameBlock(m_proc);
		m_ps = new PsalmBlock(m_proc);
		m_hymn = new HymnBlock(m_proc);
		m_cblock = new ConstantBlocks(m_proc);
		m_read = new ReadingBlock(m_proc);
		m_pray = new PrayerBlock(m_proc);
	}

	@Override
	public String blockName() {
		return "Час чтений";
	}

	@Override
	public String parseText(int day) throws Exception {
		append(m_day.parseText(1));
		appendHtml("<h2 class='hour'>" + blockName() + "</h2>\n");
		append(m_cblock.IntroComment());
		append(m_cblock.parseIntroduction());
		append(m_hymn.parseText(1));

		for (int i = 1; i <= 3; i++)
			append(m_ps.parseText(i));
		// Readings are requested with indices 0, 1 and 2, unlike the psalms' 1 to 3.
		for (int i = 0; i <= 2; i++)
			append(m_read.parseText(i));

		// The second hymn uses index 2, which HymnBlock also passes to appendSelect as the
		// selector mode, keeping its element ids apart from those of the first hymn.
		append(m_hymn.parseText(2));

		if (!m_proc.m_speechMode) {
			// rubric comment is shown only outside of speech mode
			beginTitle("comment");
			append(m_proc
					.process(
							"comm1",
							"Если Час чтений совершается непосредственно перед другим часом, "
									+ "отсюда следует перейти к Гимну следующего часа.",
							TextProcessor.KEY_HOUR, 0));
			endTitle();
		}
		append(m_pray.parseText(1));
		append(m_cblock.parseConclusion(blockName()));
		return finalString();
	}
}
