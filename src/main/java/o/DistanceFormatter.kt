package o

import com.dradenia.android.library.core.utils.exceptions.InvalidFormatException

/**
 * Formatter for distances, stored in metres. The format is the length unit chosen in the settings
 * ("KEY_S_UNITS_LENGTH"): 0 m, 1 m/km, 2 ft, 3 ft/mi, 4 yd, 5 yd/mi, 6 m/nmi. The formats with two
 * units switch to the larger one from one larger unit on.
 */
class DistanceFormatter : ExtractorFactory.ElementMapExtractor() {

    override val kind: Int
        get() = AppSettings.get(KEY_UNITS, "1").toIntOrNull()?.takeIf { it in 0..6 } ?: 1

    /**
     * Convert distance in metres to the smaller unit of the current format (m, ft or yd).
     */
    fun convert(src: Double): Double {
        return src / smallUnit(kind)
    }

    override fun toUnit(valFormat: Int, src: Double): Double {
        return src / unitOf(valFormat, src)
    }

    override fun toBase(valFormat: Int, src: Double): Double {
        return src * smallUnit(valFormat)
    }

    override fun decimalsFor(valFormat: Int, src: Double, uni: Double): Int {
        // the smaller units are shown whole, the larger ones with up to two decimals
        if (unitOf(valFormat, src) == smallUnit(valFormat)) {
            return 0
        }
        return when {
            uni < 10.0 -> 2
            uni < 100.0 -> 1
            else -> 0
        }
    }

    override fun unitSymbolBase(valFormat: Int, uni: Double): CharSequence {
        val large = unitOf(valFormat, uni) != smallUnit(valFormat)
        return when (valFormat) {
            0 -> "m"
            1 -> if (large) "km" else "m"
            2 -> "ft"
            3 -> if (large) "mi" else "ft"
            4 -> "yd"
            5 -> if (large) "mi" else "yd"
            6 -> if (large) "nmi" else "m"
            else -> throw InvalidFormatException("Format $valFormat not supported for UnitLength")
        }
    }

    /** The length units are imperial (feet or yards, with miles): the track chart's distance axis is in miles. */
    val isMiles: Boolean
        get() = kind in 2..5

    /** The length units are metres with nautical miles. */
    val isNauticalMiles: Boolean
        get() = kind == 6

    // size of the smaller unit of the format in metres
    private fun smallUnit(valFormat: Int): Double {
        return when (valFormat) {
            0, 1, 6 -> 1.0
            2, 3 -> FOOT
            4, 5 -> YARD
            else -> throw InvalidFormatException("Format $valFormat not supported for UnitLength")
        }
    }

    // size in metres of the unit that shows distance src (metres) in the format
    private fun unitOf(valFormat: Int, src: Double): Double {
        val large = when (valFormat) {
            1 -> 1000.0
            3, 5 -> MILE
            6 -> 1852.0
            else -> return smallUnit(valFormat)
        }
        return if (Math.abs(src) >= large) large else smallUnit(valFormat)
    }

    companion object {

        // key of the length unit setting
        private const val KEY_UNITS = "KEY_S_UNITS_LENGTH"

        // international foot, yard and mile in metres
        private const val FOOT = 0.3048
        private const val YARD = 0.9144
        private const val MILE = 1609.344
    }
}
