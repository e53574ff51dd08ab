/*
 * Presents a CalendarView seeded with the shared RootViewModel date and fed by its
 * calendarViewModel delegate. Tapping a day writes that date back into the shared model and closes
 * the screen, while the year picker and the Today menu item only move the displayed month.
 */
package ru.zaltanix.breviary

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import ru.zaltanix.breviary.databinding.ActivityCalendarBinding
import ru.zaltanix.breviary.util.Date
import ru.zaltanix.breviary.util.HomeCompatActivity
import ru.zaltanix.breviary.util.YearPicker
import ru.zaltanix.breviary.view.CalendarView
import ru.zaltanix.breviary.viewmodel.RootViewModel

class CalendarActivity : HomeCompatActivity() {
    private lateinit var binding: ActivityCalendarBinding
    private lateinit var rootViewModel: RootViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityCalendarBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        rootViewModel = RootViewModel.get(this)
        val calendarView: CalendarView = binding.calendarView
        calendarView.date = rootViewModel.date
        val viewModel = rootViewModel.calendarViewModel
        calendarView.delegate = viewModel
        calendarView.onDateSelected = { date: Date
            -> rootViewModel.date = date
            finish()
        }
        // The picked year keeps the displayed month and resets the day to 1, so viewing the 20th
        // of a month moves to the 1st of that month in the chosen year.
        calendarView.onSelectYear = {
            val picker = YearPicker(calendarView.context, calendarView.date.year())
            picker.onYearPicked = { year: Int -> calendarView.date = Date(year, calendarView.date.month(), 1) }
            picker.show()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.calendar, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        return if (id == R.id.action_today) {
            // Only the view's date changes here; rootViewModel.date stays as it was until a day is
            // tapped.
            binding.calendarView.date = Date()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }
}
