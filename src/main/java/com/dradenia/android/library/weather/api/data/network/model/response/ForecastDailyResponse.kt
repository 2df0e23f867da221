/*
 * Wraps a daily forecast: a code string, a count and the array of days.
 */
package com.dradenia.android.library.weather.api.data.network.model.response

import com.dradenia.android.library.weather.api.data.network.model.data.ForecastDay

data class ForecastDailyResponse(
        val cod: String,
        val cnt: Int,
        val list: Array<ForecastDay>
)
