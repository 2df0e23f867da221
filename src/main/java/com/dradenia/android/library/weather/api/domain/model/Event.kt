package com.dradenia.android.library.weather.api.domain.model

import java.util.Calendar
import java.util.TimeZone
import o.Location2

/**
 * Class representing one event for weather forecast.
 */
data class Event(
	val time: Long = 0L,
	val timeZone: TimeZone,
	val interval: Interval,

	private val longitude: Double,
	private val latitude: Double,

	val textMain: String,
	val textDesc: String,
	val icon: String,

	val temp: Float,
	val tempFeel: Float,
	val tempMin: Float,
	val tempMax: Float,

	val humidity: Int,
	val windSpeed: Float,
	val windBearing: Float,
	val precipitationChance: Int,
	val rainVolume: Float,
	val snowVolume: Float,
	val visibility: Double,
	val cloudCover: Int,
	val pressure: Int
) {

	/**
	 * Time interval for the forecast.
	 *
	 * @param hours number of hours
	 */
	enum class Interval(val hours: Int) {
		/**
		 * CURRENT spans zero hours; the other values give the forecast step length in hours.
		 */
		CURRENT(0), HOUR_1(1), HOUR_3(3), DAY(24)
	}

	/**
	 * Calendar instance based on [time]
	 */
	val calendar: Calendar
		get() = Calendar.getInstance(timeZone).also { it.timeInMillis = time }

	/**
	 * @return hour of the day of the event
	 */
	fun getTimeHourOfDay(): Int {
		// Reads the hour in the event's own time zone, not the device's, from a fresh calendar.
		return calendar.get(Calendar.HOUR_OF_DAY)
	}

	/**
	 * @return day of the event in year
	 */
	fun getDayOfYear(): Int {
		return calendar.get(Calendar.DAY_OF_YEAR)
	}

	/**
	 * @return location object
	 */
	fun getLocation(): Location2 {
		// Latitude is passed first, the reverse of the constructor order.
		return Location2(latitude, longitude)
	}
}
