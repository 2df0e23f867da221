package com.dradenia.android.library.weather.api.data.network.model.data

/**
 * @property all Cloudiness density in %.
 */
data class ForecastEventClouds(
    val all: Int
)
