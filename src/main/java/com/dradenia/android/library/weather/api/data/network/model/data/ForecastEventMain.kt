package com.dradenia.android.library.weather.api.data.network.model.data

/**
 * Information weather in metric units
 *
 * @property temp Temperature in Celsius.
 * @property feels_like Human perception of weather feels_like temperature in Celsius.
 * @property temp_min Minimum temperature in Celsius at the moment.
 * @property temp_max Maximum temperature in Celsius at the moment.
 * @property pressure Atmospheric pressure, hPa.
 * @property humidity Humidity, %.
 */
data class ForecastEventMain(
    val temp: Float,
    val feels_like: Float,
    val temp_min: Float,
    val temp_max: Float,
    val pressure: Int,
    val humidity: Int
)
