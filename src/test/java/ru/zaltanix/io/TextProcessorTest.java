/*
 * Writes placeholder data for 2026 once per class, then renders hours through a reader set up like
 * the app's and checks its output. The checks cover the selector's stored choice, speech-mode
 * plain text, Hebrew and Greek psalm numbering, a custom block that replaces one hour, and the
 * error shown for a day outside the data.
 */
package ru.zaltanix.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ru.zaltanix.liturgy.LiturgicalYear;

/**
 * Hours rendered from data written by the project's own writer, as the app reads them.
 */
public class TextProcessorTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Shared by every reader; customBlockTakesOverItsHourOnly points it at another folder and
	 * restores it in finally, so later tests read the placeholder data again.
	 */
	static String dir;
	static LiturgicalYear year = new LiturgicalYear(2026);

	@BeforeClass
	public static void writeData() throws Exception {
		dir = folder.getRoot().getPath();
		// A result of 0 means the write succeeded for the 2026–2026 range.
		assertEquals(0, TextImporterPlaceholder.write(dir, 2026, 2026));
	}

	static TextProcessor reader(Map<String, Integer> selectorMap) throws Exception {
		TextProcessor proc = new TextProcessor(TextProcessor.STATE_READ,
				new BinResource(new FilePathResolver(dir)), new TextImporterDummy());
		proc.m_htmlSelectNative = false;
		proc.m_selectorMap = selectorMap;
		return proc;
	}

	/**
	 * Closes the processor after one render, so each processor renders only once.
	 */
	static String render(TextProcessor proc, int month, int day, int hour) throws Exception {
		String html = proc.getHtmlBody(year, month, day, hour);
		proc.close();
		return html;
	}

	@Test
	public void selectorShowsStoredChoice() throws Exception {
		// With an empty choice map, the first of two variants is shown and the second is hidden
		// with display:none.
		String first = render(reader(new HashMap<String, Integer>()), 3, 10, 2);
		assertTrue(first.contains("<p id='hymn_1_1' class='hymn' >"));
		assertTrue(first.contains("<p id='hymn_1_2' class='hymn' style='display:none'>"));
		assertTrue(first.contains("<div id='ps_1_1' >"));

		Map<String, Integer> choice = new HashMap<String, Integer>();
		// the key is the first title's hash and the count, as the page reports it
		choice.put(String.format("%X_%d", "Первый гимн".hashCode(), 2), 2);
		choice.put(String.format("%X_%d", "Псалом 62".hashCode(), 2), 2);
		String second = render(reader(choice), 3, 10, 2);
		assertTrue(second.contains("<p id='hymn_1_1' class='hymn' style='display:none'>"));
		assertTrue(second.contains("<p id='hymn_1_2' class='hymn' >"));
		assertTrue(second.contains("<div id='ps_1_2' >"));
	}

	@Test
	public void speechModeGivesChosenVariantAsPlainText() throws Exception {
		TextProcessor proc = reader(new HashMap<String, Integer>());
		proc.setSpeechMode(true);
		String text = render(proc, 3, 10, 2);
		assertFalse(text, text.contains("<"));
		assertTrue(text.contains("Текст первого гимна"));
		assertFalse(text.contains("Текст второго гимна"));
	}

	@Test
	public void psalmNumbering() throws Exception {
		// A null selector map is also accepted.
		TextProcessor hebrew = reader(null);
		// Hebrew numbering is the default; Greek numbering turns the same psalm into 52.
		assertTrue(render(hebrew, 3, 10, 3).contains("Псалом 53"));
		TextProcessor greek = reader(null);
		greek.setGreekPsalmNumbers(true);
		String html = render(greek, 3, 10, 3);
		assertTrue(html.contains("Псалом 52"));
		assertFalse(html.contains("Псалом 53"));
	}

	@Test
	public void customBlockTakesOverItsHourOnly() throws Exception {
		String customDir = folder.newFolder().getPath();
		FileWriter file = new FileWriter(new File(customDir, "custom.html"));
		file.write("<h2>Особый час</h2>");
		file.close();
		// Writes a fresh data set into its own folder, adding the custom file only to hour 2 and
		// running the writer once for every hour of that day.
		TextProcessor writer = new TextProcessor(TextProcessor.STATE_CREATENEW,
				new BinResource(new FilePathResolver(customDir)), new TextImporterPlaceholder());
		for (int hour = 0; hour <= 5; hour++) {
			writer.openDayTime(year, 5, 5, hour);
			if (hour == 2)
				writer.process("custom", "custom.html", TextProcessor.KEY_TITLE, 0);
			writer.run();
		}
		writer.close();

		dir = customDir;
		try {
			assertEquals("<h2>Особый час</h2>", render(reader(null), 5, 5, 2));
			TextProcessor speech = reader(null);
			speech.setSpeechMode(true);
			// In speech mode the tags are removed, and the heading's text is left between line
			// breaks.
			assertEquals("\nОсобый час\n", render(speech, 5, 5, 2));
			// The other hours of that day still render normally.
			assertTrue(render(reader(null), 5, 5, 3).contains("Дневной час"));
		} finally {
			dir = folder.getRoot().getPath();
		}
	}

	@Test
	public void dayOutsideTheDataShowsError() throws Exception {
		// The data only covers 2026, so a day in 2027 renders the error text.
		assertTrue(reader(null).getHtmlBody(new LiturgicalYear(2027), 1, 1, 2).contains("Ошибка"));
	}
}
