/*
 * Shows a dialog for picking a year, built from a view binding. The arrow buttons change the shown
 * year one at a time; apply closes the dialog and passes the year to onYearPicked.
 */
package ru.zaltanix.breviary.util

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import ru.zaltanix.breviary.R
import ru.zaltanix.breviary.databinding.YearPickerBinding

class YearPicker(context: Context, currentYear: Int) : View.OnClickListener {
	private val binding = YearPickerBinding.inflate(LayoutInflater.from(context))
	private val dialog: AlertDialog
	/**
	 * The year shown and handed back; it starts at currentYear and has no lower or upper bound.
	 */
	private var year: Int = currentYear

	var onYearPicked: ((year: Int) -> Unit)? = null

	init {
		updateText()

		val dialogBuilder = AlertDialog.Builder(context)
		dialogBuilder.setView(binding.root)
		dialogBuilder.setTitle(R.string.calendar_choose_year)
		dialog = dialogBuilder.create()

		binding.previousYear.setOnClickListener(this)
		binding.nextYear.setOnClickListener(this)
		binding.applyAction.setOnClickListener(this)
		binding.cancelAction.setOnClickListener(this)
	}

	fun show() {
		dialog.show()
	}

	/**
	 * One listener serves all four buttons and tells them apart by view id.
	 */
	override fun onClick(view: View?) {
		when (view?.id) {
			R.id.previous_year -> setYear(year - 1)
			R.id.next_year -> setYear(year + 1)
			// Cancel closes the dialog without calling onYearPicked.
			R.id.cancel_action -> dialog.dismiss()
			R.id.apply_action -> {
				dialog.dismiss()
				// With no callback set, applying only closes the dialog.
				onYearPicked?.invoke(year)
			}
		}
	}

	private fun setYear(value: Int) {
		year = value
		updateText()
	}

	private fun updateText() {
		binding.yearText.text = year.toString()
	}
}
