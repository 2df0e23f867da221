package com.dradenia.android.library.weather.api.data.network.model.data

/**
 * @param dt Time of data forecasted
 * @param temp Temperatures over the day
 * @param feels_like Felt temperatures over the day
 * @param pressure Atmospheric pressure
 * @param humidity Humidity
 * @param weather Weather conditions
 * @param speed Wind speed
 * @param deg Wind direction
 * @param gust Wind gust
 * @param clouds Cloudiness
 * @param pop Probability of precipitation. Might be missing
 * @param rain Rain volume. Might be missing
 * @param snow Snow volume. Might be missing
 */
data class ForecastDay(
	val dt: Long,
	val temp: ForecastDayTemp,
	val feels_like: ForecastDayTempFeel,
	val pressure: Int,
	val humidity: Int,
	val weather: Array<ForecastEventWeather>,
	val speed: Float,
	val deg: Int,
	val gust: Float,
	val clouds: Int,
	val pop: Float?,
	val rain: Float?,
	val snow: Float?
)
