package o

/**
 * What the GNSS settings ask of [GpsSourceManager].
 */

/**
 * Applies changed GNSS settings (NMEA recording, saved state) at once: an internal GNSS source is
 * started again, so it reads them anew.
 */
fun GpsSourceManager.onSettingsChanged() = checkRestart()

/**
 * GNSS is on (same as [GpsSourceManager.isEnabled]).
 */
fun GpsSourceManager.isGpsEnabled(): Boolean = isEnabled()
