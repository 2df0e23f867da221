package o

/**
 * Formats of the numbers the feature screen shows (lengths, areas, altitudes, accuracies and
 * DOPs), in the units the settings choose where the app has a formatter for them.
 */
object UnitFormats {

    /** A value in its base unit (metres, square metres) as text. */
    fun interface Format {
        fun format(value: Double): String
    }

    fun length(): Format = Format { DisplayFormatter.distanceFormatter().format(it, false) }

    fun altitude(): Format = Format { DisplayFormatter.altitudeFormatter().format(it, false) }

    fun accuracy(): Format = Format { DisplayFormatter.accuracyFormatter().format(it, false) }

    /** Areas in square metres, hectares above 10 000 m². */
    fun area(): Format = Format {
        if (it >= 10_000.0) DisplayFormatter.formatPlain(it / 10_000.0, 0, 2) + " ha"
        else DisplayFormatter.formatPlain(it, 0, 1) + " m²"
    }

    /** Dilutions of precision: a plain number with one decimal. */
    fun dop(): Format = Format { DisplayFormatter.formatPlain(it, 1, 1) }
}
