package o

/**
 * Formats of distances and altitudes (metres) in the units of the settings, as the map popups
 * use them ([DisplayFormatter]'s formatters, with the unit).
 */
object UnitFormatter {

    fun interface Format {
        fun format(value: Double): String
    }

    val distanceFormat: Format
        get() = Format { DisplayFormatter.distance().format(it, true) }

    val altitudeFormat: Format
        get() = Format { DisplayFormatter.altitudeFormat.format(it, true) }
}
