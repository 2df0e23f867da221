/*
 * Wraps an hourly forecast: a code string, a count, the array of events and the city they belong
 * to.
 */
package com.dradenia.android.library.weather.api.data.network.model.response

import com.dradenia.android.library.weather.api.data.network.model.data.City
import com.dradenia.android.library.weather.api.data.network.model.data.ForecastEvent

data class ForecastHourlyResponse(
        val cod: String,
        val cnt: Int,
        val list: Array<ForecastEvent>,
        val city: City,
)
