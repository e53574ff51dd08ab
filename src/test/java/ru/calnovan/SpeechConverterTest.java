/*
 * Tests the Russian ordinal speller, Roman numeral conversion and HoursBlock.numberize. One test
 * captures the output of SpeechConverter.main to check its table of ordinals from 1 to 39. The
 * others check the out-of-range and unsupported-form cases, Roman numeral round trips, and the
 * upper-cased day titles with spoken ordinals.
 */
package ru.calnovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import ru.calnovan.SpeechConverter.GrammaticalCase;
import ru.calnovan.SpeechConverter.GrammaticalGender;
import ru.zaltanix.hours.HoursBlock;
import ru.zaltanix.io.TextProcessor;

public class SpeechConverterTest {

	@Test
	public void mainPrintsOrdinalsOneToThirtyNine() throws Exception {
		// Standard output is swapped for a UTF-8 buffer so the Cyrillic text decodes correctly. It
		// is restored in finally, so later tests print normally even if main throws.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			SpeechConverter.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		// split drops trailing empty strings, so a final newline does not add a 40th element.
		String[] lines = out.toString("UTF-8").split("\n");
		assertEquals(39, lines.length);
		assertEquals("1\tпервое\t\tпервой", lines[0]);
		assertEquals("3\tтретье\t\tтретьей", lines[2]);
		assertEquals("21\tдвадцать первое\t\tдвадцать первой", lines[20]);
		assertEquals("39\tтридцать девятое\t\tтридцать девятой", lines[38]);
	}

	@Test
	public void onlyTwoFormsAndOneToThirtyNine() {
		// 40 lies outside 1 to 39 and gives null. Feminine nominative is not one of the two
		// supported forms, so it gives null too.
		assertNull(SpeechConverter.speakNumber(40, GrammaticalCase.NOMINATIVE, GrammaticalGender.NEUTER));
		assertNull(SpeechConverter.speakNumber(2, GrammaticalCase.NOMINATIVE, GrammaticalGender.FEMININE));
		assertEquals("тридцатое", SpeechConverter.speakNumber(30, GrammaticalCase.NOMINATIVE, GrammaticalGender.NEUTER));
	}

	@Test
	public void romanNumbers() {
		assertEquals("XXXIV", RomanNumbers.toString(34));
		assertEquals("XIX", RomanNumbers.toString(19));
		// 0 has no Roman form and gives the empty string.
		assertEquals("", RomanNumbers.toString(0));
		assertEquals(34, RomanNumbers.toDecimal("XXXIV"));
		assertEquals(49, RomanNumbers.toDecimal("XLIX"));
		// Round trip over 1 to 39, the same range the ordinal speller covers.
		for (int i = 1; i < 40; i++)
			assertEquals(i, RomanNumbers.toDecimal(RomanNumbers.toString(i)));
	}

	@Test
	public void dayTitleIsSpokenWithOrdinals() throws Exception {
		// A processor with no resource or importer is enough for numberize.
		TextProcessor proc = new TextProcessor(TextProcessor.STATE_NULL, null, null);
		HoursBlock block = new HoursBlock(proc);
		// The Roman numeral becomes a lower-case spoken ordinal and the other words are
		// upper-cased: XXXIV becomes "тридцать четвёртой".
		assertEquals("ПОНЕДЕЛЬНИК тридцать четвёртой РЯДОВОЙ НЕДЕЛИ",
				block.numberize("понедельник XXXIV рядовой недели"));
		assertEquals("двадцатое РЯДОВОЕ ВОСКРЕСЕНЬЕ", block.numberize("XX рядовое воскресенье"));
		assertEquals("ПАСХА", block.numberize("Пасха"));
	}
}
