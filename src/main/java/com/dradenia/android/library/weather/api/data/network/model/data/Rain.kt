package com.dradenia.android.library.weather.api.data.network.model.data

import com.squareup.moshi.Json

/**
 * Rain information.
 *
 * @property volume1h Rain volume for the last 1 hour, mm.
 * @property volume3h Rain volume for the last 3 hours, mm.
 */
data class Rain(@Json(name = "1h")val volume1h: Float = 0f, @Json(name = "3h")val volume3h: Float = 0f)
