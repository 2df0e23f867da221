package com.dradenia.android.library.weather.api.data.network.model.data

/**
 * Geographic coordinates of the place of a weather forecast.
 *
 * @property lon longitude, degrees
 * @property lat latitude, degrees
 */
data class Coordinates(
	val lon: Double,
	val lat: Double
)
