/*
 * Holds an hour and minute, built from numbers, from an "H" or "H:M" string, or from the current
 * clock. It compares by minutes, with isNextDay adding 24 hours.
 */
package ru.zaltanix.breviary.util

import java.util.Calendar

class Time(var hour: Int, var min: Int = 0) : Comparable<Time> {

	constructor(str: String) : this(0) {
		val hAndM = str.split(":")
		hour = hAndM[0].toInt()
		// Without a minute part, min stays 0: "7" gives 07:00.
		hAndM.getOrNull(1)?.also { min = it.toInt() }
	}

	constructor() : this(0) {
		val now = Calendar.getInstance()
		hour = now.get(Calendar.HOUR_OF_DAY)
		min = now.get(Calendar.MINUTE)
	}

	var isNextDay = false
	val totalMinutes get() = hour * 60 + min
	/**
	 * So 01:00 with isNextDay counts as 1500 minutes and sorts after 23:00, which is 1380.
	 */
	private val totalDayHours get() = if (isNextDay) hour + 24 else hour
	private val totalDayMinutes get() = totalDayHours * 60 + min

	override fun toString() : String {
		val h = hour.toString().padStart(2, '0')
		val m = min.toString().padStart(2, '0')
		return "$h:$m"
	}

	override fun compareTo(other: Time): Int {
		return totalDayMinutes.compareTo(other.totalDayMinutes);
	}
}
