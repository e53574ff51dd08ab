/*
 * Unpacks the bundled data archive into a temporary folder and renders all six hours of today from
 * it, using the same reader setup that the app uses. Each page must be free of the error text,
 * contain the hour heading, include the start of the hour's name and include the capitalised day
 * title.
 */
package ru.zaltanix.io;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ru.zaltanix.hours.HoursBlock;
import ru.zaltanix.liturgy.LiturgicalYear;
import ru.zaltanix.liturgy.LiturgyHours;

/**
 * The shipped data (res/raw/data.zip) renders today's hours when read back as the app reads it.
 */
public class BundledDataTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void todaysHoursRenderFromShippedData() throws Exception {
		File dir = folder.getRoot();
		// A relative path, so the test must run from the module's root.
		ZipInputStream zip = new ZipInputStream(new FileInputStream("src/main/res/raw/data.zip"));
		// Every entry is written flat into the temporary folder, since the reader resolves files
		// by name in one directory.
		for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
			FileOutputStream out = new FileOutputStream(new File(dir, entry.getName()));
			zip.transferTo(out);
			out.close();
		}
		zip.close();

		java.util.Calendar today = java.util.Calendar.getInstance();
		LiturgicalYear year = new LiturgicalYear(today.get(java.util.Calendar.YEAR));
		// Calendar months start at 0, so 1 is added to get the month number the reader expects.
		int month = today.get(java.util.Calendar.MONTH) + 1, day = today.get(java.util.Calendar.DAY_OF_MONTH);
		for (int hour = 0; hour <= 5; hour++) {
			// A new processor is used for each hour and closed after rendering.
			TextProcessor proc = new TextProcessor(TextProcessor.STATE_READ,
					new BinResource(new FilePathResolver(dir.getPath())), new TextImporterDummy());
			proc.m_htmlSelectNative = false;
			proc.m_selectorMap = new HashMap<String, Integer>();
			String html = proc.getHtml(year, month, day, hour, "day.css");
			proc.close();
			assertFalse(html, html.contains("Ошибка"));
			assertTrue(html, html.contains("<h2 class='hour'>"));
			// Only the first four characters of the hour's name are checked.
			assertTrue(html.contains(LiturgyHours.hourName(hour).substring(0, 4)));
			// the page capitalises the day title's words
			assertTrue(html.contains(new HoursBlock(null).capitalize(year.day(month, day).dayName(hour, false))));
		}
	}
}
