/*
 * Per-day forecast temperatures for morning, day, evening and night, with the daily minimum and
 * maximum.
 */
package com.dradenia.android.library.weather.api.data.network.model.data

data class ForecastDayTemp(

	val day: Float,
	val min: Float,
	val max: Float,
	val night: Float,
	val eve: Float,
	val morn: Float
)
