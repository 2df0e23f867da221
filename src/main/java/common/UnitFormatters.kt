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
}
