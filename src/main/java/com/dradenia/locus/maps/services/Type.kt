package com.dradenia.locus.maps.services

/**
 * List of supported map provider types.
 */
enum class Type(
    /**
     * Simple provider name.
     */
    val title: String
) {

    /**
     * Map is dedicated for WFS requests.
     */
    WFS("WFS"),

    /**
     * Map is dedicated for WMS requests.
     */
    WMS("WMS"),

    /**
     * Map is dedicated for WMTS requests.
     */
    WMTS("WMTS")
}
