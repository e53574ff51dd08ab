/*
 * Writes the hymn section of an hour: processed titles and texts are split on "&&"; one title or
 * none gives a single hymn paragraph, while several titles give a selector over the matching
 * texts.
 */
package ru.zaltanix.hours;

import ru.zaltanix.io.TextImporterInterface;
import ru.zaltanix.io.TextProcessor;

public class HymnBlock extends HoursBlock {
	public HymnBlock(TextProcessor proc) {
		super(proc);
	}

	@Override
	public String parseText(int hour) throws Exception {
		TextImporterInterface ti = m_proc.textImporter();
		String titles = m_proc.process("hymntitle", ti.hymnTitle(hour), TextProcessor.KEY_HYMN, hour);
		String[] rus_title = null;
		if (titles != null)
			rus_title = titles.split("&&");
		String hy = m_proc.process("hymn", ti.hymnText(hour), TextProcessor.KEY_HYMN, hour);
		String[] rus_text = hy.split("&&");
		// With two or more titles, appendSelect needs at least as many texts, else it throws.
		if (rus_title == null || rus_title.length <= 1) {
			if (!m_proc.m_speechMode)
				appendPAR("Гимн", "hymnname");
			// if a hymn has multiple variants, appendSelect handles them
			appendPAR(rus_text[0], "hymn", TextProcessor.KEY_HYMN, hour);
		} else
			appendSelect(hour, "Гимн ", "hymnname", "hymn", rus_title, rus_text);

		return finalString();
	}
}
