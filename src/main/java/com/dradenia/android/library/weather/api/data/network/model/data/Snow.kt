package com.dradenia.android.library.weather.api.data.network.model.data

import com.squareup.moshi.Json

/**
 * Snow information.
 *
 * @property volume1h Snow volume for the last 1 hour, mm.
 * @property volume3h Snow volume for the last 3 hours, mm.
 */
data class Snow(@Json(name = "1h")val volume1h: Float = 0f, @Json(name = "3h")val volume3h: Float = 0f)
