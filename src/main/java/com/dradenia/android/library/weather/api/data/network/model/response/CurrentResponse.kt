/*
 * Holds one current-conditions reading as an immutable value: a timestamp, main measurements,
 * weather entries, clouds, wind and visibility, with rain and snow optional.
 */
package com.dradenia.android.library.weather.api.data.network.model.response

import com.dradenia.android.library.weather.api.data.network.model.data.ForecastEventClouds
import com.dradenia.android.library.weather.api.data.network.model.data.ForecastEventMain
import com.dradenia.android.library.weather.api.data.network.model.data.ForecastEventWeather
import com.dradenia.android.library.weather.api.data.network.model.data.ForecastEventWind
import com.dradenia.android.library.weather.api.data.network.model.data.Rain
import com.dradenia.android.library.weather.api.data.network.model.data.Snow

/**
 * Because weather is an Array, the generated equals and hashCode compare it by reference, not
 * element by element.
 */
data class CurrentResponse(
        val dt: Long,
        val main: ForecastEventMain,
        val weather: Array<ForecastEventWeather>,
        val clouds: ForecastEventClouds,
        val wind: ForecastEventWind,
        val visibility: Long,
        val rain: Rain?,
        val snow: Snow?,
)
