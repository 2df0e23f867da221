package com.dradenia.android.library.weather.api.data.network.model.data

/**
 * Information about weather condition.
 * You can get the name of weather condition and weather icon.
 *
 * @property id Weather condition id.
 * @property main Group of weather parameters (Rain, Snow, Extreme etc.).
 * @property description Weather condition within the group.
 * @property icon Weather icon name.
 */
data class ForecastEventWeather(
    val id: Int,
    val main: String,
    val description: String,
    val icon: String
)
