/*
 * Felt temperatures for one forecast day at morning, day, evening and night.
 */
package com.dradenia.android.library.weather.api.data.network.model.data

data class ForecastDayTempFeel(
	val day: Float,
	val night: Float,
	val eve: Float,
	val morn: Float
)
