/*
 * Shows one month as a grid of day cells under a header with arrows, a tappable title and a
 * weekday row. Setting date rebuilds the grid only when the month or year changes. While visible,
 * the new month is filled into the pager's hidden page, which then slides in from a side picked by
 * whether the date moved earlier or later. The delegate supplies per-day colors, and cell taps are
 * forwarded through onDateSelected.
 */
package ru.zaltanix.breviary.view

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.LinearLayout
import ru.zaltanix.breviary.R
import ru.zaltanix.breviary.databinding.ViewCalendarBinding
import ru.zaltanix.breviary.util.Animations
import ru.zaltanix.breviary.util.Date

class CalendarView(context: Context, attrs: AttributeSet): LinearLayout(context, attrs) {
    interface Delegate {
        fun backgroundColor(date: Date): Int
        fun foregroundColor(date: Date): Int
    }

    private val binding = ViewCalendarBinding.inflate(LayoutInflater.from(context), this, true)
    private val monthNames = context.resources.getStringArray(R.array.month_names)
    private val anim = Animations(context)

    /**
     * The old value is handed on so onDateChanged can compare months and choose a slide direction;
     * assigning an equal date does nothing.
     */
    var date = Date()
        set(value) {
            if (field != value) {
                val oldDate = field
                field = value
                onDateChanged(oldDate)
            }
        }

    var delegate: Delegate? = null
        set(value) {
            field = value
            // A new delegate recolors the page on screen at once, with no animation.
            updateMonthView(binding.calendarPager.currentView)
        }

    var onDateSelected: ((Date) -> Unit)? = null
    var onSelectYear: (() -> Unit)? = null

    init {
        // header: month and arrows
        binding.previousMonth.setOnClickListener { date = date.addMonths(-1) }
        binding.nextMonth.setOnClickListener { date = date.addMonths(1) }
        binding.titleSwitcher.setOnClickListener { onSelectYear?.invoke() }
        // setCurrentText sets the title without the switcher's animation, unlike the setText used
        // on later month changes.
        binding.titleSwitcher.setCurrentText(dateText())

        // header: weekdays
        binding.weekdayNames.layoutParams.width = cellSize() * 7

        // pages with month matrix
        binding.monthView1.setupMonthView()
        binding.monthView2.setupMonthView()
        // Only the first page is filled here; the other page is filled when a month change brings
        // it in.
        updateMonthView(binding.monthView1)
    }

    private fun onDateChanged(oldDate: Date) {
        // Changing the day within the same month leaves both the grid and the title as they are.
        if (oldDate.month() != date.month() || oldDate.year() != date.year()) {
            // A hidden calendar is redrawn in place, since a slide could not be seen.
            if (!isShown) {
                binding.titleSwitcher.setCurrentText(dateText())
                updateMonthView(binding.calendarPager.currentView)
            }
            else {
                binding.titleSwitcher.setText(dateText())
                // The hidden page is filled before showNext, so the slide reveals the new month
                // rather than the old one.
                updateMonthView(binding.calendarPager.nextView)
                if (oldDate.isLaterThan(date)) {
                    binding.calendarPager.inAnimation = anim.slideInRight
                    binding.calendarPager.outAnimation = anim.slideOutRight
                }
                else {
                    binding.calendarPager.inAnimation = anim.slideInLeft
                    binding.calendarPager.outAnimation = anim.slideOutLeft
                }
                binding.calendarPager.showNext()
            }
        }
    }

    private fun dateText() = "${monthNames[date.month()]} ${date.year()}"

    private fun updateMonthView(view: View) {
        val resources = context.resources
        val gridView = view as GridLayout
        // Steps back to day 1, for example from day 15 by adding -14 days.
        val firstDayOfMonth = date.addDays(1 - date.dayOfMonth())
        // Backs up to the start of that week; if day 1 has dayOfWeek 3, the grid starts three days
        // earlier in the previous month.
        var currentDate = firstDayOfMonth.addDays(-firstDayOfMonth.dayOfWeek())
        0.until(MAX_CELLS).forEach {
            val cell = gridView.getChildAt(it) as CalendarViewCell
            // A cell is hidden when it would start a new row (dayOfWeek 0) with a date outside
            // this month. currentDate then stops advancing, so every later cell is hidden too and
            // empty trailing rows collapse.
            if (currentDate.dayOfWeek() != 0 || currentDate.month() == date.month() || it == 0) {
                // Days of neighbouring months, or any day while there is no delegate, get the
                // disabled colors.
                val active = currentDate.month() == date.month() && delegate != null
                val backgroundColor = if (active) delegate!!.backgroundColor(currentDate) else R.color.disabled
                cell.setBackgroundColor(resources.getColor(backgroundColor))
                val foregroundColor = if (active) delegate!!.foregroundColor(currentDate) else R.color.disabled_text
                cell.setForegroundColor(resources.getColor(foregroundColor))
                cell.date = currentDate
                cell.visibility = View.VISIBLE
                // Reassigned on every update, so taps always reach the current onDateSelected.
                cell.onClicked = { onDateSelected?.invoke(it) }
                currentDate = currentDate.addDays(1)
            }
            else cell.visibility = View.GONE
        }
    }

    /**
     * Adds exactly MAX_CELLS cells, all sharing one square LayoutParams instance.
     */
    private fun GridLayout.setupMonthView() {
        val cellSize = cellSize()
        val cellLayout = ViewGroup.LayoutParams(cellSize, cellSize)
        var count = 0
        do {
            val cell = CalendarViewCell(this@CalendarView.context)
            cell.layoutParams = cellLayout
            addView(cell)
            ++count
        } while (count < MAX_CELLS)
    }

    companion object {
        private const val MARGIN = 10
        /**
         * Six rows of seven, enough for any month once it is shifted to its starting weekday.
         */
        private const val MAX_CELLS = 42

        // a week row fits the shorter screen side minus the margins
        private fun cellSize(): Int {
            val displayMetrics: DisplayMetrics = Resources.getSystem().displayMetrics
            // For 1080 by 1920 pixels, (1080 - 20) / 7 = 151 px per cell after integer division.
            return (minOf(displayMetrics.widthPixels, displayMetrics.heightPixels) - 2 * MARGIN) / 7
        }
    }
}
