/*
 * Converts energy values between a stored base value and two display formats, 0 and 1, and labels
 * them. Only 0 and 1 are accepted; any other format throws InvalidFormatException.
 */
package o

import com.dradenia.android.library.core.utils.exceptions.InvalidFormatException

class UnitEnergy : Units.BaseUnit() {

    companion object

    /** Inner format identifier. */
    private var formatId = 0

    /**
     * @return id of current format
     */
    override fun getFormat(): Int {
        return formatId
    }

    /**
     * Set the new format identifier
     */
    fun setFormat(format: Int) {
        // Stores any int without checking it.
        this.formatId = format
    }

    /**
     * Scales by the format factor, then divides by 1000. For example, format 1 with 2000.0 gives
     * about 0.478. An unsupported format throws before the division.
     */
    override fun convertToFormat(format: Int, value: Double): Double {
        return when (format) {
            0 -> value
            1 -> value * 0.23894862830638885
            else -> throw InvalidFormatException("Format $format not supported for UnitEnergy")
        } / 1000.0
    }

    /**
     * Undoes convertToFormat: it multiplies by 1000 and, for format 1, divides by the same factor.
     * So convertToFormat(f, convertFromFormat(f, x)) gives back x, up to rounding.
     */
    override fun convertFromFormat(format: Int, value: Double): Double {
        return when (format) {
            0 -> value * 1000.0
            1 -> value * 1000.0 / 0.23894862830638885
            else -> throw InvalidFormatException("Format $format not supported for UnitEnergy")
        }
    }

    override fun getUnitLabel(format: Int, value: Double): CharSequence {
        return when (format) {
            0 -> "KJ"
            1 -> "kcal"
            else -> throw InvalidFormatException("Format $format not supported for UnitEnergy")
        }
    }
}
