package com.dradenia.android.library.weather.api.domain.model

/**
 * Weather request class.
 *
 * @param lon longitude
 * @param lat latitude
 * @param cnt count, 16 by default
 */
data class GetWeatherRequest(
	val lon: Double,
	val lat: Double,
	val cnt: Int = 16
)
