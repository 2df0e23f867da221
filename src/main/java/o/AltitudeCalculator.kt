package o

import com.dradenia.locus.core.R
import com.dradenia.locus.utils.math.InvalidInputDataException
import o.PrefsRegistry as AppHolder

object AltitudeCalculator {

    /**
     * Calculate correct altitude for specified [trackPoint] with basic wrapping
     * for corrections or different altitude source. If there is no manager for
     * provided [trackPoint] tries to calculate offline altitude
     * @param trackPoint GPS point to adjust
     * @return adjusted altitude
     */
    fun calculate(trackPoint: Location2): Double {
        // no altitude manager, return offline altitude
        if (!Settings.read(R.bool.param_allow_altitude_manager)) {
            // calculate offline altitude
            val offlineAltitude = AltitudeManager.instance.calculator().calculate(
                trackPoint.longitude, trackPoint.latitude)

            // if altitude is valid, return it
            if (NumberCheck.isValid(offlineAltitude)) {
                return -offlineAltitude
            }

            // no altitude available
            return 0.0
        }

        // When altitude is disabled, or the source is not 0, 1 or 2, the result falls through to
        // 0.0.
        if (AppHolder.instance.altitudeEnabledPref().resolveValue()) {
            // Sources: 0 manual value, 1 offline calculator, 2 NMEA logger.
            when (AppHolder.instance.altitudeSourcePref().resolveValue()) {
                // manually defined altitude
                0 -> return AppHolder.instance.manualAltitudePref().resolveValue().toDouble()
                // offline altitude
                1 -> {
                    val offlineAltitude = AltitudeManager.instance.calculator().calculate(
                        trackPoint.longitude, trackPoint.latitude
                    )

                    // if altitude is valid, return it
                    if (NumberCheck.isValid(offlineAltitude)) {
                        return -offlineAltitude
                    }

                    return 0.0
                }
                // altitude from NMEA
                2 -> return NmeaLogger.instance.altitude()
            }
        }

        return 0.0
    }

    /**
     * Calculates altitude from pressure (mBar) with the simplest possible way.
     * `h = 44330 * (1.0 - (p / p0)^0.1903)`
     * - For pressure at sea level equal to 1013.25 mBar.
     * @param pressure pressure in mBars
     * @return calculated altitude
     */
    fun pressureToAltitude(pressure: Double): Double {
        // Standard sea-level pressure is the base, so 1013.25 mBar maps to 0 m.
        return altitudeFor(1013.25, pressure)
    }


    /**
     * Calculates altitude from pressure for specified pressure
     * at sea level.
     * @param baseLevel pressure at sea level in mBars
     * @param pressure pressure in mBars
     * @return calculated altitude
     */

    fun altitudeFor(baseLevel : Double, pressure: Double) : Double {
        // 1 / 5.255 is about 0.1903, the documented exponent. Example: 900 mBar against 1013.25
        // gives 44330 * (1 - 0.8882^0.1903), about 989 m. Lower pressure gives higher altitude.
        return 44330.0 * (1.0 - Math.pow((pressure / baseLevel), (1 / 5.255)))
    }

    /**
     * Altitude for [pressure] against the sea-level pressure [baseLevel] (both in mBar), as
     * [altitudeFor].
     * @throws InvalidInputDataException when a pressure is not a positive number (no sensor
     * value yet, or no sea-level pressure set)
     */
    @Throws(InvalidInputDataException::class)
    fun computeAltitude(baseLevel: Double, pressure: Double): Double {
        if (!(baseLevel > 0.0) || !(pressure > 0.0) || baseLevel.isInfinite() || pressure.isInfinite()) {
            throw InvalidInputDataException("invalid pressure, base: $baseLevel, pressure: $pressure")
        }
        return altitudeFor(baseLevel, pressure)
    }

    /**
     * Altitude for [pressure] (mBar) against the standard sea-level pressure, as
     * [pressureToAltitude].
     * @throws InvalidInputDataException when the pressure is not a positive number
     */
    @Throws(InvalidInputDataException::class)
    fun computeRelativeAltitude(pressure: Double): Double = computeAltitude(1013.25, pressure)
}
