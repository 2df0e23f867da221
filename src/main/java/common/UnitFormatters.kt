package common

import o.DisplayFormatter

/**
 * Formatters of values in the units of the settings.
 */
object UnitFormatters {

    /** Lengths (metres), in the length units, with the unit. */
    val length = Length

    object Length {
        fun format(metres: Double): String = DisplayFormatter.distance().format(metres, true)
    }

    /** A value shown on a dashboard, known by its type id. */
    class Value(val typeId: Int)

    // type ids of the dashboard values of a location
    const val ALTITUDE = 1003
    const val ALTITUDE_SYSTEM = 1004
    const val ACCURACY_HORIZONTAL = 1009
    const val ACCURACY_VERTICAL = 1013
    const val HDOP = 1030
    const val VDOP = 1031
    const val PDOP = 1032
    const val GNSS_MODE = 1033

    /** Altitude in the units of the device's system (metric). */
    fun altitudeWithSystemUnits() = Value(ALTITUDE_SYSTEM)

    /** Altitude in the units of the settings. */
    fun altitudeWithOwnUnits() = Value(ALTITUDE)

    fun accuracyHorizontal() = Value(ACCURACY_HORIZONTAL)
    fun accuracyVertical() = Value(ACCURACY_VERTICAL)
    fun hdop() = Value(HDOP)
    fun vdop() = Value(VDOP)
    fun pdop() = Value(PDOP)

    /** Quality of the GNSS fix. */
    fun gnssMode() = Value(GNSS_MODE)
}
