/*
 * Extension properties classify a Location2 by its provider string and give its age from its time
 * field, while describe renders a whole location as one line of text.
 */
package o

import android.location.LocationManager

// Helper methods about locations

val Location2.isGps: Boolean
    get() = provider == LocationManager.GPS_PROVIDER

val Location2.isNetwork: Boolean
    get() = provider == LocationManager.NETWORK_PROVIDER

/**
 * Milliseconds from the fix time to now; a time 1500 ms ago gives 1500, and a time in the future
 * gives a negative value.
 */
val Location2.age: Long
    get() = System.currentTimeMillis() - time

fun describe(location: Location2?): String {
    // A missing location yields the text "null" rather than failing.
    if (location == null) {
        return "null"
    }

    // Each optional field prints "-" when the location lacks it, so an absent value never shows as
    // a default zero.
    return "Location [provider: ${location.provider}, " +
        "time: ${DisplayFormatter.formatDateTimeSpan(location.time, DisplayFormatter.DateStyle.FULL)}, " +
        "lon: ${location.longitude}, " +
        "lat: ${location.latitude}, " +
        "alt: ${if (location.hasAltitude()) location.altitude else "-"}, " +
        "accH: ${if (location.hasAccuracy()) location.accuracy else "-"}, " +
        "accV: ${if (location.hasAltitudeAccuracy()) location.altitudeAccuracy else "-"}, " +
        "spd: ${if (location.hasSpeed()) location.speed else "-"}, " +
        "bea: ${if (location.hasBearing()) location.bearing else "-"}, ]"
}
