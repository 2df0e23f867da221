@file:JvmName("ForecastKt")

package com.dradenia.android.library.weather.api.domain.model

import java.util.Calendar
import kotlin.math.abs

/**
 * Get "best" rated event from the list that should be used as "default" for the whole day.
 */
fun Array<Event>.getDayBest(): Event {
	if (isEmpty()) {
		throw ArrayIndexOutOfBoundsException("Empty array not allowed")
	}

	// Targets 14:00 on the middle event's date; the nearest event wins, first on ties.
	val timeTarget = get(size / 2)
		.calendar.apply { set(Calendar.HOUR_OF_DAY, 14) }
		.timeInMillis

	return minBy { abs(it.time - timeTarget) }
}
