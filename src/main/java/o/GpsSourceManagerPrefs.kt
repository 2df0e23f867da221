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
 * GNSS is on: the current source is a GNSS receiver (or its simulation) and it runs.
 */
fun GpsSourceManager.isGpsEnabled(): Boolean = isGnssOrSimulation() && source.isRunning()
