/*
 * Builds the weather client: reads the base endpoint from string resources, gets a JSON converter,
 * logs the endpoint, then has ApiExecutor build a client and create a WeatherApi.
 */
package com.dradenia.android.library.weather.api.di

import com.dradenia.android.library.core.utils.data.UtilsJsonK
import com.dradenia.android.library.weather.R
import androidx.annotation.VisibleForTesting
import app.WeatherApi
import o.ApiExecutor
import o.ResourceUtils
import o.LogCategory
import o.LogLevel
import o.LogFormatter
import app.Logger4

object LibraryModule {

    @VisibleForTesting
    fun createWeatherService(): WeatherApi {
        val endpoint = ResourceUtils.getString(R.string.wea_uri_base)
        val jsonConverter = UtilsJsonK.createConverterFactory()
        val logger = LogCategory.default
        // Logs only when the default category's minimum priority is at or below DEBUG.
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "creating client, uri: $endpoint")
        }

        return ApiExecutor
                .build(endpoint, jsonConverter)
                .create(WeatherApi::class.java)
    }

}
