package ru.zaltanix.hours;

import ru.zaltanix.io.TextProcessor;

/**
 * A whole hour given in the data for one day and hour: the entry's "custom" key names a file in
 * the data folder whose text replaces the hour's standard block.
 */
public class CustomBlock extends HoursBlock {
	static final String KEY = "custom";

	public CustomBlock(TextProcessor proc) {
		super(proc);
	}

	/**
	 * The writing modes have no custom text, since their importer gives none.
	 */
	public static boolean isEmpty(TextProcessor proc) throws Exception {
		return !proc.isReading() || !proc.hasKeyString(KEY, TextProcessor.KEY_TITLE, 0);
	}

	@Override
	public String parseText(int part) throws Exception {
		String fileName = m_proc.process(KEY, null, TextProcessor.KEY_TITLE, 0);
		String text = m_proc.m_resource.loadFile(fileName);
		if (text == null)
			throw new Exception("Custom hour file not found: " + fileName);
		// Outside HTML every tag becomes a newline, as appendHtml does.
		append(doHtml() ? text : text.replaceAll("<[^>]*>", "\n"));
		return finalString();
	}
}
