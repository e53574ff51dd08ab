/*
 * A calendar day built on java.util.Calendar. Constructors reset the calendar to year, month and
 * day only. addDays and addMonths work on a clone, so a Date never changes after construction.
 * Months count from 0, days of the week from 0 for Sunday, and days of the year from 0 for the
 * first day.
 */
package ru.zaltanix.breviary.util

import java.util.Calendar

class Date : Comparable<Date> {

    constructor(year: Int, month0: Int, dayOfMonth: Int) : this(Calendar.getInstance()) {
        set(year, month0, dayOfMonth)
    }

    constructor() : this(Calendar.getInstance()) {
        set(_cal.get(Calendar.YEAR), _cal.get(Calendar.MONTH), _cal.get(Calendar.DAY_OF_MONTH))
    }

    private constructor(cal: Calendar) {
        _cal= cal
    }

    fun addDays(days: Int): Date {
        val cal = _cal.clone() as Calendar
        cal.add(Calendar.DAY_OF_MONTH, days)
        return Date(cal)
    }

    fun addMonths(months: Int): Date {
        val cal = _cal.clone() as Calendar
        cal.add(Calendar.MONTH, months)
        return Date(cal)
    }

    fun dayOfWeek(): Int {
        return _cal.get(Calendar.DAY_OF_WEEK) - 1
    }
    fun dayOfMonth(): Int {
        return _cal.get(Calendar.DAY_OF_MONTH)
    }
    fun dayOfYear(): Int {
        return _cal.get(Calendar.DAY_OF_YEAR) - 1
    }

    fun month(): Int {
        return _cal.get(Calendar.MONTH)
    }

    fun month1(): Int {
        return month() + 1
    }

    fun year(): Int {
        return _cal.get(Calendar.YEAR)
    }

    override fun toString(): String {
        // Prints the day without padding, then the month padded to two digits and counted from 1,
        // then the year: day 7 of month index 0 prints as 7.01 followed by the year.
        return String.format("%d.%02d.%d", _cal.get(Calendar.DAY_OF_MONTH), _cal.get(Calendar.MONTH) + 1, _cal.get(Calendar.YEAR))
    }

    override fun compareTo(other: Date): Int {
        val y1 = _cal.get(Calendar.YEAR)
        val d1 = _cal.get(Calendar.DAY_OF_YEAR)
        val y2 = other._cal.get(Calendar.YEAR)
        val d2 = other._cal.get(Calendar.DAY_OF_YEAR)

        if (y1 == y2 && d1 == d2)
            return 0;
        // Within one year the day of the year decides, otherwise the year does. The result is only
        // -1, 0 or 1, which isLaterThan relies on.
        return if (if ( y1 == y2 ) d1 <= d2 else y1 <= y2 ) -1 else 1
    }

    fun isLaterThan(other: Date): Boolean {
        return compareTo(other) == 1;
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is Date) return year() == other.year() && dayOfYear() == other.dayOfYear()
        return false
    }

    override fun hashCode(): Int {
        return _cal.hashCode()
    }

    /**
     * clear() first drops the time of day left by Calendar.getInstance.
     */
    private operator fun set(year: Int, month: Int, dayOfMonth: Int) {
        _cal.clear()
        _cal.set(year, month, dayOfMonth)
    }

    private val _cal : Calendar
}
