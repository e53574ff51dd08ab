/*
 * Static helpers for java.util.Calendar values: date comparisons that look only at year and day of
 * year, text formatting, factories for a given or shifted date, and a Julian day number computed
 * from plain integers. Comparisons, isEqualDate and diffDay ignore time of day. The factories keep
 * the current hour, minute and second and clear only milliseconds, so two calendars built for one
 * date can still differ as instants.
 */
package ru.calnovan;

import java.util.Calendar;

public class CalendarUtils {

	/**
	 * Year decides first and day of year only breaks a tie, so 31 December 2015 (day 365) against
	 * 1 January 2016 (day 1) gives false; laterEq, sooner and soonerEq follow the same pattern.
	 */
	public static boolean later(Calendar calendar, Calendar calendar2) {
		int year, day, year2, day2;
		year = calendar.get(calendar.YEAR);
		day = calendar.get(calendar.DAY_OF_YEAR);
		year2 = calendar2.get(calendar2.YEAR);
		day2 = calendar2.get(calendar2.DAY_OF_YEAR);
		if (year == year2) {
			return day > day2;
		}
		return year > year2;
	}

	public static boolean laterEq(Calendar calendar, Calendar calendar2) {
		int year, day, year2, day2;
		year = calendar.get(calendar.YEAR);
		day = calendar.get(calendar.DAY_OF_YEAR);
		year2 = calendar2.get(calendar2.YEAR);
		day2 = calendar2.get(calendar2.DAY_OF_YEAR);
		if (year == year2) {
			return day >= day2;
		}
		return year > year2;
	}

	public static boolean sooner(Calendar calendar, Calendar calendar2) {
		int year, day, year2, day2;
		year = calendar.get(calendar.YEAR);
		day = calendar.get(calendar.DAY_OF_YEAR);
		year2 = calendar2.get(calendar2.YEAR);
		day2 = calendar2.get(calendar2.DAY_OF_YEAR);
		if (year == year2) {
			return day < day2;
		}
		return year < year2;
	}

	public static boolean soonerEq(Calendar calendar, Calendar calendar2) {
		int year, day, year2, day2;
		year = calendar.get(calendar.YEAR);
		day = calendar.get(calendar.DAY_OF_YEAR);
		year2 = calendar2.get(calendar2.YEAR);
		day2 = calendar2.get(calendar2.DAY_OF_YEAR);
		if (year == year2) {
			return day <= day2;
		}
		return year < year2;
	}

	public static String dateString(Calendar calendar) {
		// Day, month and year are printed without zero padding, and MONTH is zero-based, hence the
		// +1: 5 March 2015 prints as 5-3-2015.
		return String.format("%d-%d-%d", calendar.get(calendar.DAY_OF_MONTH),
				calendar.get(calendar.MONTH) + 1, calendar.get(calendar.YEAR));
	}

	public static void printDate(Calendar calendar) {
		System.out.print(">>" + dateString(calendar));
	}

	/**
	 * The result is start minus finish: a start of 1 March 2015 (day 60) and a finish of 31
	 * January 2015 (day 31) give 29. A negative value means start is earlier, and dates in
	 * different years throw.
	 */
	public static int diffDay(Calendar startDate, Calendar finishData) throws Exception {
		if (startDate.get(startDate.YEAR) != finishData.get(finishData.YEAR)) {
			throw new Exception();
		}
		int diff = startDate.get(startDate.DAY_OF_YEAR) - finishData.get(finishData.DAY_OF_YEAR);
		return diff;
	}

	public static boolean isEqualDate(Calendar calendar1, Calendar calendar2) {
		boolean result = false;
		if (calendar1.get(calendar1.YEAR) == calendar2.get(calendar2.YEAR)
				&& calendar1.get(calendar1.DAY_OF_YEAR) == calendar2.get(calendar2.DAY_OF_YEAR)) {
			result = true;
		}
		return result;
	}

	/**
	 * @param year
	 *            - year number in calendar ex. 2015
	 * @param month
	 *            - 0 - 11 month of year
	 * @param day
	 *            - 1 - 31 day of month
	 * @return calendar with set date
	 */
	public static Calendar createWithDate(int year, int month, int day) {
		Calendar systemCalendar = Calendar.getInstance();
		// Month is zero-based here, unlike in julianDay, and with the default lenient calendar an
		// out-of-range day rolls into the next month.
		systemCalendar.set(year, month, day);
		systemCalendar.clear(systemCalendar.MILLISECOND);
		return systemCalendar;
	}

	/**
	 * @param year
	 *            - year number in calendar ex. 2015
	 * @param dayOfYear
	 *            - 1- 366 number of the day in the year
	 * @return calendar with set date
	 */
	public static Calendar createWithDayOfYear(int year, int dayOfYear) {
		Calendar systemCalendar = Calendar.getInstance();
		systemCalendar.set(systemCalendar.YEAR, year);
		systemCalendar.set(systemCalendar.DAY_OF_YEAR, dayOfYear);
		systemCalendar.clear(systemCalendar.MILLISECOND);
		return systemCalendar;
	}

	public static Calendar createWithDateShift(Calendar originalCalendar, int dayShift) {
		Calendar clonedCalendar = (Calendar) originalCalendar.clone();
		// The clone leaves the caller's calendar untouched, and add carries the shift across month
		// and year boundaries.
		clonedCalendar.add(clonedCalendar.DATE, dayShift);
		clonedCalendar.clear(clonedCalendar.MILLISECOND);
		return clonedCalendar;
	}

	public static Calendar createWithYearShift(Calendar originalCalendar, int yearShift) {
		Calendar clonedCalendar = (Calendar) originalCalendar.clone();
		// Calendar.add pins a day that no longer exists, so 29 February shifted by one year
		// becomes 28 February.
		clonedCalendar.add(clonedCalendar.YEAR, yearShift);
		clonedCalendar.clear(clonedCalendar.MILLISECOND);
		return clonedCalendar;
	}

	public static Calendar createWithTodayDate() {
		Calendar systemCalendar = Calendar.getInstance();
		systemCalendar.clear(systemCalendar.MILLISECOND);
		return systemCalendar;
	}

	/**
	 * Julian day number of a Gregorian date, month counted 1 - 12.
	 */
	public static int julianDay(int year, int month, int day) {
		// For 1 January 2000: a=1, y=6799 and m=10, and the sum gives 2451545. Only January and
		// February get a=1, which moves them to the end of the previous year so that the leap day
		// comes last.
		int a = (14 - month) / 12;
		int y = year + 4800 - a;
		int m = month + (12 * a) - 3;
		return (day + (153 * m + 2) / 5 + 365 * y + y / 4 - y / 100 + y / 400 - 32045);
	}
}
