package com.dradenia.android.library.weather.api.data.network.model.data

/**
 * Model class for simple definition of city parameters. This class is used
 * in case city is used to identify place for weather forecast.
 */
data class City(

	val id: Long,
	val name: String,
	val coord: Coordinates,
	val country: String,
	val population: Long,
	val timezone: Int,
	val sunrise: Long,
	val sunset: Long
)
