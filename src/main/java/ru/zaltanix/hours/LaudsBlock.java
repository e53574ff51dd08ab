/*
 * Assembles the morning hour by calling child blocks in liturgical order and appending each one's
 * finished string to this block's buffer; every child shares the same TextProcessor, so its mode
 * flags apply to all parts.
 */
package ru.zaltanix.hours;

import ru.zaltanix.io.TextProcessor;

public class LaudsBlock extends HoursBlock {
	DayNameBlock m_day;
	PsalmBlock m_ps;
	HymnBlock m_hymn;
	SongBlock m_song;
	PetitionBlock m_petition;
	ConstantBlocks m_cblock;
	ReadingBlock m_read;
	PrayerBlock m_pray;

	public LaudsBlock(TextProcessor proc) {
		super(proc);

		// child blocks
		m_day = new DayNameBlock(m_proc);
		m_ps = new PsalmBlock(m_proc);
		m_hymn = new HymnBlock(m_proc);
		m_song = new SongBlock(m_proc);
		m_petition = new PetitionBlock(m_proc);
		m_cblock = new ConstantBlocks(m_proc);
		m_read = new ReadingBlock(m_proc);
		m_pray = new PrayerBlock(m_proc);
	}

	@Override
	public String blockName() {
		return "Утреня";
	}

	@Override
	public String parseText(int day) throws Exception {
		append(m_day.parseText(1));
		appendHtml("<h2 class='hour'>" + blockName() + "</h2>\n");
		// m_skipIntro drops the intro comment and introduction, so the hour starts straight at the
		// hymn.
		if (!m_proc.m_skipIntro) {
			append(m_cblock.IntroComment());
			append(m_cblock.parseIntroduction());
		}
		append(m_hymn.parseText(1));
		// Three psalm slots, passed as 1, 2 and 3.
		for (int i = 1; i <= 3; i++)
			append(m_ps.parseText(i));
		append(m_read.parseText(1));
		append(m_song.parseText(1));
		append(m_petition.parseText(1));
		append(m_pray.parseText(1));
		append(m_cblock.parseConclusion(blockNameRef()));
		return finalString();
	}
}
