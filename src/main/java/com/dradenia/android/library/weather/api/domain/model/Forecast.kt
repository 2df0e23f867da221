package com.dradenia.android.library.weather.api.domain.model

import java.util.Calendar
import java.util.GregorianCalendar
import kotlin.math.abs
import o.LogCategory
import o.LogLevel
import o.LogFormatter
import app.Logger4

/**
 * Class representing weather forecast for one location.
 */
data class Forecast(
	val events: Array<Event>
) {

	// start of the current day in the time zone of the events
	private val firstDay = Calendar.getInstance(events[0].timeZone).also {
		// Day 0 is today by the clock, not the first event; events must not be empty, since
		// events[0] supplies the zone.
		it.timeInMillis = System.currentTimeMillis()
		it.set(Calendar.HOUR_OF_DAY, 0)
		it.set(Calendar.MINUTE, 0)
		it.set(Calendar.SECOND, 0)
	}

	private val days = hashMapOf<Int, Array<Event>>()

	init {
		// Only 30 days from today are scanned; days without events get no key.
		for (i in 0..29) {
			getDayEvents(i).takeIf { it.isNotEmpty() }?.let {
				days[i] = it
			}
		}

		val logCategory = LogCategory.default
		if (logCategory.minPriority.priority <= LogLevel.DEBUG.priority) {
			Logger4.d(
				null,
				LogFormatter.format(logCategory, null),
				"Forecast, has ${days.values.filter { it.isNotEmpty() }.size} day(s) details"
			)
		}
	}

	/**
	 * Current event based on time.
	 */
	fun getCurrent(): Event? {
		val now = System.currentTimeMillis()
		var nearest: Event? = null

		events.forEach {
			// Strict comparison keeps the earlier event on equal distance.
			if (nearest == null || abs(now - nearest!!.time) > abs(now - it.time)) {
				nearest = it
			}
		}

		return nearest
	}

	/**
	 * @return all days in forecast
	 */
	fun getDays(): Array<Array<Event>> {
		// Sorted by day index, but missing days close up, so array position may differ from day
		// index.
		return days.toSortedMap().values.toTypedArray()
	}

	/**
	 * Extends details index + 1 and - 1 to get max data for each day.
	 *
	 * @param indexToday index for today, starting from 0
	 * @return details for given day or empty array of empty
	 */
	private fun getDayEvents(indexToday: Int): Array<Event> {
		val fromDate = firstDay.clone() as GregorianCalendar
		fromDate.add(Calendar.DAY_OF_YEAR, indexToday)
		fromDate.set(Calendar.HOUR_OF_DAY, 0)
		fromDate.set(Calendar.MINUTE, 0)
		fromDate.set(Calendar.SECOND, 0)
		val fromTime = fromDate.timeInMillis

		fromDate.add(Calendar.DAY_OF_YEAR, 1)
		val toTime = fromDate.timeInMillis

		// Both ends inclusive, so an event exactly at next midnight lands in two days.
		val events = events.filter { it.time in fromTime..toTime }.toMutableList()

		// only when some data is in result
		if (events.isNotEmpty()) {
			// check if day has any data at 0 hours of day
			if (events.first().getTimeHourOfDay() > 0) {
				val indexPrevious = this.events.indexOf(events.first())
				if (indexPrevious > 0) {
					// add previous event
					events.add(0, this.events[indexPrevious - 1])
				}
			}

			// check if day has any data at 23 hours of day
			if (events.last().getTimeHourOfDay() < 24) {
				// Hour of day is at most 23, so the following event is added whenever one exists.
				val indexNext = this.events.indexOf(events.last())
				if (indexNext < this.events.size - 1) {
					// add next event
					events.add(this.events[indexNext + 1])
				}
			}
		}

		return events.toTypedArray()
	}

	/**
	 * Get forecast for given day.
	 */
	fun getDayEvents(required: Event): Array<Event> {
		val firstDayOfYear = firstDay.get(Calendar.DAY_OF_YEAR)
		val requiredDayOfYear = required.calendar.get(Calendar.DAY_OF_YEAR)
		// Across a year boundary this goes negative and yields an empty array.
		val dayIndex = requiredDayOfYear - firstDayOfYear
		return days[dayIndex] ?: emptyArray()
	}
}
