package o

/**
 * Place of the sun in the sky as [SolarCalculator] computes it: [azimuth] and [zenith] angle in
 * degrees.
 */
class SunPosition(val azimuth: Double, val zenith: Double) {

    /** Height of the sun over the horizon in degrees (90 less the zenith angle). */
    fun getElevation(): Double = 90.0 - zenith
}
