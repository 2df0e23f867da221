package com.dradenia.android.library.weather.api.data.network.model.data

import o.aST

/**
 * Rain information.
 *
 * @property volume1h Rain volume for the last 1 hour, mm.
 * @property volume3h Rain volume for the last 3 hours, mm.
 */
data class Rain(@aST(read = "1h")val volume1h: Float = 0f, @aST(read = "3h")val volume3h: Float = 0f)
