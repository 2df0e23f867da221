package com.dradenia.android.library.weather.api.data.network.model.data

/**
 * Information on wind speed and direction of movement.
 *
 * @property speed The wind speed m/s.
 * @property deg Wind direction, degrees (meteorological).
 */
data class ForecastEventWind(
    val speed: Float,
    val deg: Int
)
