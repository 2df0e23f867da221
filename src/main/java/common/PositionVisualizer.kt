package common

import java.util.Locale

/**
 * Writes a distance given in metres as text with a fixed number of decimals and the metre unit,
 * its unit text cut to at most [setMaxLength] characters.
 */
class PositionVisualizer {

    private var maxLength = Int.MAX_VALUE
    private var decimals = 0

    /** Longest unit text written after a value. */
    fun setMaxLength(length: Int) {
        maxLength = length
    }

    /** Number of decimals a value is written with. */
    fun setDecimalCount(count: Int) {
        decimals = count
    }

    /** [metres] as text, with the unit if [withUnit]. */
    fun format(metres: Double, withUnit: Boolean): String {
        val value = String.format(Locale.getDefault(), "%.${decimals}f", metres)
        if (!withUnit) {
            return value
        }
        return value + " " + o.DisplayFormatter.METERS.getShortName().take(maxLength)
    }
}
