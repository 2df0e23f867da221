/*
 * Converts pace values between three per-distance formats (km, mile and nautical mile) and an
 * internal value. It also formats a pace as a minutes:seconds string and gives unit labels. Any
 * format other than 0, 1 or 2 throws InvalidFormatException.
 */
package o

import com.dradenia.android.library.core.utils.exceptions.InvalidFormatException

class PaceUnit : ValueUnit() {

    /**
     * Starts at 0, the kilometre format, until setFormat is called.
     */
    private var format = 0

    override fun getFormat(): Int = format

    fun setFormat(format: Int) {
        this.format = format
    }

    override fun toInternal(format: Int, value: Double): Double {
        // metres in one kilometre, mile or nautical mile
        val baseUnit = when (format) {
            0 -> 1000.0
            1 -> 1609.344
            2 -> 1852.0
            else -> throw InvalidFormatException("Format $format not supported for UnitPace")
        }  // when
        // For example, 5 in format 0 gives 5 × 1000 / 60 ≈ 83.33.
        return (value * baseUnit) / 60.0
    }

    override fun fromInternal(internalFormat: Int, value: Double): Double {
        val baseUnit = when (internalFormat) {
            0 -> 1000.0
            1 -> 1609.344
            2 -> 1852.0
            else -> throw InvalidFormatException("Format $internalFormat not supported for UnitPace")
        }  // when
        // This inverts toInternal: 83.33 × 60 / 1000 ≈ 5 in format 0.
        return (value * 60.0) / baseUnit
    }

    override fun formatValue(format: Int, value: Double, valueOnly: Boolean): String? {
        // get value in millis per unit
        val millisPerUnit = toInternal(format, value) * 60.0 * 1000.0
        // toLong truncates toward zero, so fractional milliseconds are dropped before formatting.
        val minPart = millisPerUnit.toLong()

        // format as minutes and seconds
        val finalValue = DisplayFormatter.formatDuration(
            minPart, DisplayFormatter.TimeFormat.MM_SS
        ).toString()
        return finalValue
    }

    override fun unitLabel(format: Int, value: Double): CharSequence {
        // Each label matches one of the three base distances in toInternal.
        return when (format) {
            0 -> "min/km"
            1 -> "min/mile"
            2 -> "min/nmile"
            else -> throw InvalidFormatException("Format $format not supported for UnitPace")
        }  // when
    }

    companion object
}
