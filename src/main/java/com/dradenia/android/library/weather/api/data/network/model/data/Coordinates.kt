package com.dradenia.android.library.weather.api.data.network.model.data

/**
 * Coordinates of a place.
 *
 * @property lat Latitude in degrees.
 * @property lon Longitude in degrees.
 */
data class Coordinates(val lat: Double = 0.0, val lon: Double = 0.0)
