/*
 * Picks the calendar colours for each date. Each date is resolved to a liturgical day through one
 * cached LiturgicalYear, which is switched when a date from another year arrives. The day's period
 * chooses the background, and its obligatory flag chooses the text colour.
 */
package ru.zaltanix.breviary.viewmodel

import ru.zaltanix.breviary.R
import ru.zaltanix.breviary.util.Date
import ru.zaltanix.breviary.view.CalendarView
import ru.zaltanix.liturgy.LiturgicalDay
import ru.zaltanix.liturgy.LiturgicalYear

class CalendarViewModel: CalendarView.Delegate {
	private var litYear = LiturgicalYear(Date().year())

	// liturgical period codes of the day
	override fun backgroundColor(date: Date) =
		when (litDay(date).period) {
			LiturgicalDay.TIME_ADVENT,
			LiturgicalDay.TIME_ADVENT2,
			LiturgicalDay.TIME_ASH,
			LiturgicalDay.TIME_LENT,
			LiturgicalDay.TIME_PASSION -> R.color.violet
			LiturgicalDay.TIME_CHRISTMAS,
			LiturgicalDay.TIME_CHRISTMAS2,
			LiturgicalDay.TIME_EASTER0,
			LiturgicalDay.TIME_EASTER,
			LiturgicalDay.TIME_EASTER2 -> R.color.yellow
			else -> R.color.lgreen
		}

	override fun foregroundColor(date: Date) =
		if (litDay(date).obligatory) R.color.color_accent_red else android.R.color.black

	private fun litDay(date: Date): LiturgicalDay {
		// The year is reloaded only when the year changes, so dates from the same year reuse it.
		if (litYear.year() != date.year())
			litYear.setYear(date.year())
		return litYear.day(date.month1(), date.dayOfMonth())
	}
}
