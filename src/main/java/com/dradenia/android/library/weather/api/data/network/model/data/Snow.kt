package com.dradenia.android.library.weather.api.data.network.model.data

import o.aST

/**
 * Snow information.
 *
 * @property volume1h Snow volume for the last 1 hour, mm.
 * @property volume3h Snow volume for the last 3 hours, mm.
 */
data class Snow(@aST(read = "1h")val volume1h: Float = 0f, @aST(read = "3h")val volume3h: Float = 0f)
