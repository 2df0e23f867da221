/*
 * Converts slope between the stored ratio and its display as percent (format 0) or degrees (format
 * 1), and fromDisplay inverts toDisplay for both. Any other format throws InvalidFormatException
 * in conversion and labelling.
 */
package o

import com.dradenia.android.library.core.R
import com.dradenia.android.library.core.utils.exceptions.InvalidFormatException

/**
 * Object which represents slope field.
 */
class FieldDetail : ExtractorFactory.ElementMapExtractor() {

    var decimalPlaces = 0

    override fun isEnabled() = true

    override fun toDisplay(format: Int, value: Double): Double {
        return when (format) {
            // The constant is 180/π, so atan of the ratio becomes degrees; for example, ratio 1.0
            // shows as 45°.
            1 -> {
                // radians * (180.0 / Math.PI)
                Math.atan(value) * 57.29577951308232
            }
            0 -> {
                // For example, ratio 0.25 shows as 25%.
                value * 100.0
            }
            else -> throw InvalidFormatException("Format $format not supported for UnitSlope")
        }
    }

    override fun fromDisplay(format: Int, value: Double): Double {
        return when (format) {
            1 -> {
                // Inverse of the degree conversion: degrees are divided by 180/π and passed to
                // tan, so 45 gives back 1.0.
                Math.tan(value / 57.29577951308232)
            }
            0 -> {
                value / 100.0
            }
            else -> throw InvalidFormatException("Format $format not supported for UnitSlope")
        }
    }

    override fun decimals(): Int {
        return decimalPlaces
    }

    override fun unitLabel(format: Int, value: Double): CharSequence {
        return when (format) {
            1 -> {
                "°"
            }
            0 -> {
                "%"
            }
            else -> throw InvalidFormatException("Format $format not supported for UnitSlope")
        }
    }

    override fun icon(format: Int): Int {
        // Only percent has its own icon; format 1 uses the inherited one.
        return if (format == 0) {
            R.drawable.ic_label_percent
        } else {
            super.icon(format)
        }
    }

    companion object {

        @JvmField
        val FORMAT_COUNT = 8
    }

}
