package com.dradenia.android.library.weather.api.data.network.model.data

/**
 * An event of weather forecast.
 *
 * @property dt Time of data forecasted, unix, UTC.
 * @property timezone Shift in seconds from UTC.
 * @property coord Coordinates information
 * @property main Information weather in metric units
 * @property weather Information about weather condition
 * @property clouds Information about cloudiness. The density of the clouds is measured in %.
 * @property wind Information on wind speed and direction of movement.
 * @property visibility Visibility in meters.
 * @property pop Probability of precipitation, 0-1
 * @property rain Rain information.
 * @property snow Snow information.
 */
data class ForecastEvent(
    val dt: Long,
    var timezone: Int?,
    var coord: Coordinates?,
    val main: ForecastEventMain,
    val weather: Array<ForecastEventWeather>,
    val clouds: ForecastEventClouds,
    val wind: ForecastEventWind,
    val visibility: Long,
    val pop: Float?,
    val rain: Rain?,
    val snow: Snow?
) {

}
