/*
 * Defines a beats-per-minute unit that shows stored values unchanged under a fixed BPM label. It
 * also nests a relative-time unit that stores seconds and shows them as seconds, minutes or hours.
 * Both follow the same ElementMapExtractor contract: toDisplay and fromDisplay convert between
 * stored and shown values by format index, unitLabel names the unit, and decimals reports the
 * configured precision.
 */
package o

import com.dradenia.android.library.core.R
import com.dradenia.android.library.core.utils.exceptions.InvalidFormatException
import java.util.concurrent.TimeUnit

/**
 * Unit shown as beats per minute (BPM).
 */
class FieldScanner : ExtractorFactory.ElementMapExtractor() {

    var decimalPlaces = 0

    /**
     * Relative time unit, values are stored in seconds.
     */
    class FieldKey : ExtractorFactory.ElementMapExtractor() {

        /**
         * This field is private, unlike the outer decimalPlaces, so it stays 0 unless it is set
         * inside this class.
         */
        private var decimalPlaces = 0

        companion object {

            @JvmField
            val FORMAT_COUNT = 8
        }

        override fun toDisplay(format: Int, value: Double): Double {
            var value = value
            when (format) {
                // The value is truncated by toLong and TimeUnit then floors, so 5399 s shows as 1
                // h and 119.9 s shows as 1 min; fractions are lost.
                2 -> value = TimeUnit.SECONDS.toHours(value.toLong()).toDouble()
                1 -> value = TimeUnit.SECONDS.toMinutes(value.toLong()).toDouble()
                0 -> {
                }
                else -> throw InvalidFormatException("Format $format not supported for UnitTimeRelative")
            }
            return value
        }

        override fun fromDisplay(format: Int, value: Double): Double {
            var value = value
            when (format) {
                // Only whole units survive: 1.5 h is truncated to 1 before conversion and becomes
                // 3600 s.
                2 -> value = TimeUnit.HOURS.toSeconds(value.toLong()).toDouble()
                1 -> value = TimeUnit.MINUTES.toSeconds(value.toLong()).toDouble()
                0 -> {
                }
                else -> throw InvalidFormatException("Format $format not supported for UnitTimeRelative")
            }
            return value
        }

        override fun decimals(): Int {
            return decimalPlaces
        }

        override fun unitLabel(format: Int, value: Double): CharSequence {
            when (format) {
                2 -> return "h"
                1 -> return "min"
                0 -> return "s"
                else -> throw InvalidFormatException("Format $format not supported for UnitTimeRelative")
            }
        }

        override fun icon(format: Int): Int {
            return if (format == 0) {
                R.drawable.ic_label_second
            } else {
                super.icon(format)
            }
        }

    }

    override fun toDisplay(format: Int, value: Double) = value

    override fun fromDisplay(format: Int, value: Double) = value

    override fun decimals(): Int {
        return decimalPlaces
    }

    override fun unitLabel(format: Int, value: Double): CharSequence {
        return "BPM"
    }

}
