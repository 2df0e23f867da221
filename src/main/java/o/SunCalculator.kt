package o

import java.util.Calendar
import kotlin.math.acos
import kotlin.math.asin
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.sin
import kotlin.math.tan

/**
 * Times of sunrise and sunset at a place, by the sunrise/sunset algorithm of the Almanac for
 * Computers (accurate to about a minute).
 */
object SunCalculator {

    /**
     * Angle of the sun's centre from the zenith at which the sun counts as rising or setting.
     */
    enum class Zenith(val degrees: Double) {
        /** The upper edge of the sun touches the horizon (with refraction). */
        OFFICIAL(90.8333),
        CIVIL(96.0),
        NAUTICAL(102.0),
        ASTRONOMICAL(108.0)
    }

    /**
     * Local time of the sunrise on the day of [date] at [location], as hours of the day in the
     * time zone of [date] (6.5 is 6:30); NaN when the sun does not rise that day.
     */
    @JvmStatic
    fun sunriseTime(zenith: Zenith, location: Location2, date: Calendar): Double =
            compute(zenith, location, date, true)

    /**
     * Local time of the sunset on the day of [date] at [location], as hours of the day in the
     * time zone of [date]; NaN when the sun does not set that day.
     */
    @JvmStatic
    fun sunsetTime(zenith: Zenith, location: Location2, date: Calendar): Double =
            compute(zenith, location, date, false)

    private fun compute(zenith: Zenith, location: Location2, date: Calendar, rise: Boolean): Double {
        val dayOfYear = date.get(Calendar.DAY_OF_YEAR)
        val lngHour = location.longitude() / 15.0
        // approximate time of the event
        val t = dayOfYear + ((if (rise) 6.0 else 18.0) - lngHour) / 24.0
        // sun's mean anomaly and true longitude
        val m = 0.9856 * t - 3.289
        val l = normalize(m + 1.916 * sinDeg(m) + 0.020 * sinDeg(2 * m) + 282.634, 360.0)
        // right ascension, in the quadrant of the longitude, in hours
        var ra = normalize(Math.toDegrees(atan(0.91764 * tanDeg(l))), 360.0)
        ra += floor(l / 90.0) * 90.0 - floor(ra / 90.0) * 90.0
        ra /= 15.0
        // declination and local hour angle
        val sinDec = 0.39782 * sinDeg(l)
        val cosDec = cos(asin(sinDec))
        val lat = location.latitude()
        val cosH = (cosDeg(zenith.degrees) - sinDec * sinDeg(lat)) / (cosDec * cosDeg(lat))
        if (cosH > 1.0 || cosH < -1.0) {
            return Double.NaN
        }
        val h = (if (rise) 360.0 - Math.toDegrees(acos(cosH)) else Math.toDegrees(acos(cosH))) / 15.0
        // local mean time, universal time and local time of the event
        val meanTime = h + ra - 0.06571 * t - 6.622
        val ut = normalize(meanTime - lngHour, 24.0)
        val offset = date.timeZone.getOffset(date.timeInMillis) / 3_600_000.0
        return normalize(ut + offset, 24.0)
    }

    private fun normalize(value: Double, range: Double): Double {
        val v = value % range
        return if (v < 0) v + range else v
    }

    private fun sinDeg(deg: Double) = sin(Math.toRadians(deg))

    private fun cosDeg(deg: Double) = cos(Math.toRadians(deg))

    private fun tanDeg(deg: Double) = tan(Math.toRadians(deg))

    /**
     * `true` if the sun is up at [location] at the time of [date]: between the sunrise and the
     * sunset of that day. On a day without sunrise or sunset (polar day or night) the sun's height
     * at noon decides.
     */
    @JvmStatic
    fun isDay(zenith: Zenith, location: Location2, date: Calendar): Boolean {
        val rise = sunriseTime(zenith, location, date)
        val set = sunsetTime(zenith, location, date)
        if (rise.isNaN() || set.isNaN()) {
            val dayOfYear = date.get(Calendar.DAY_OF_YEAR)
            val declination = 23.44 * sinDeg(360.0 / 365.0 * (dayOfYear - 81))
            return Math.abs(location.latitude() - declination) < zenith.degrees
        }
        val hour = date.get(Calendar.HOUR_OF_DAY) + date.get(Calendar.MINUTE) / 60.0 +
                date.get(Calendar.SECOND) / 3600.0
        return if (rise < set) hour >= rise && hour < set else hour >= rise || hour < set
    }
}
