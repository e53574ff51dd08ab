package ru.zaltanix.liturgy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

public class LiturgicalYearTest {

	static String date(Calendar c) {
		return String.format("%d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}

	@Test
	public void easterDates() {
		assertEquals("2024-03-31", date(LiturgicalYear.getEasterDate(2024)));
		assertEquals("2025-04-20", date(LiturgicalYear.getEasterDate(2025)));
		assertEquals("2026-04-05", date(LiturgicalYear.getEasterDate(2026)));
		assertEquals("2019-04-21", date(LiturgicalYear.getEasterDate(2019)));
		for (int y = 2000; y <= 2040; y++)
			assertEquals(date(LiturgicalYear.getEasterDate(y)), date(LiturgyHours.getEasterDate(y)));
	}

	@Test
	public void periodsOf2026() {
		LiturgicalYear year = new LiturgicalYear(2026);
		assertEquals(LiturgicalDay.TIME_CHRISTMAS, year.day(1, 2).period);
		assertEquals(LiturgicalDay.TIME_CHRISTMAS2, year.day(1, 6).period);
		assertEquals(LiturgicalDay.TIME_ORDINARY, year.day(1, 12).period);
		assertEquals(LiturgicalDay.TIME_ASH, year.day(2, 18).period);
		assertEquals(LiturgicalDay.FEAST_ASHW, year.day(2, 18).ifeast);
		assertEquals(LiturgicalDay.TIME_LENT, year.day(3, 1).period);
		assertEquals(LiturgicalDay.TIME_PASSION, year.day(4, 2).period);
		assertEquals(LiturgicalDay.TIME_EASTER0, year.day(4, 5).period);
		assertEquals(LiturgicalDay.TIME_EASTER, year.day(4, 20).period);
		assertEquals(LiturgicalDay.TIME_EASTER2, year.day(5, 20).period);
		assertEquals(LiturgicalDay.TIME_ORDINARY2, year.day(11, 24).period);
		assertEquals(LiturgicalDay.TIME_ADVENT, year.day(12, 1).period);
		assertEquals(LiturgicalDay.TIME_ADVENT2, year.day(12, 17).period);
		assertEquals(LiturgicalDay.TIME_CHRISTMAS, year.day(12, 26).period);
		assertTrue(LiturgyHours.isAdvent(at(2026, 12, 1)));
		assertFalse(LiturgyHours.isAdvent(at(2026, 11, 28)));
	}

	static Calendar at(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		c.set(year, month - 1, day);
		return c;
	}

	@Test
	public void obligatoryDaysAndFeasts() {
		LiturgicalYear year = new LiturgicalYear(2026);
		assertTrue(year.day(12, 25).obligatory);
		assertTrue(year.day(12, 8).obligatory);
		assertTrue(year.day(5, 14).obligatory);   // Ascension, Easter + 39
		assertTrue(year.day(12, 20).obligatory);  // a Sunday
		assertFalse(year.day(12, 17).obligatory);
		assertEquals("Торжество. Рождество", year.day(12, 25).dayName(2, false));
		assertEquals(LiturgicalDay.FEAST_PENTACOST, year.day(5, 24).ifeast);
		assertTrue(year.isSolemnity(year.day(5, 24).ifeast));
	}

	@Test
	public void dayNames() {
		LiturgicalYear year = new LiturgicalYear(2026);
		assertEquals("четверг III недели адвента", year.day(12, 17).dayName(2, false));
		assertEquals("17 декабря", year.day(12, 17).dayName(2, true));
		assertEquals("II рядовое воскресенье", year.day(1, 18).dayName(2, false));
		// Saturday's vespers already belong to Sunday
		assertEquals(year.day(1, 18).dayName(4, false), year.day(1, 17).dayName(4, false));
	}
}
