/*
 * Converts angle values between base format 0 and formats 1 to 3, each using its own constant, and
 * writes them with an optional suffix. toFormat multiplies by the constant and fromFormat divides
 * by it, so the two calls undo each other; any other format throws InvalidFormatException.
 */
package o

import android.text.SpannableStringBuilder
import com.dradenia.android.library.core.utils.exceptions.InvalidFormatException

class AngleUnitFactory : AbstractUnit() {

    private var precision: Int = 0

    override fun currentPrecision(): Int = precision

    fun setPrecision(value: Int) {
        precision = value
    }

    override fun toFormat(format: Int, value: Double): Double = when (format) {
        0 -> value
        1 -> value * 17.453292519943293
        // For example, toFormat(2, 6.0) gives about 100.0, and fromFormat(2, 100.0) gives back
        // about 6.0.
        2 -> value * 16.666666666666668
        3 -> value * 17.77777777777778
        else -> throw InvalidFormatException("Format $format not supported for UnitAngle")
    }

    override fun fromFormat(format: Int, value: Double): Double = when (format) {
        0 -> value
        1 -> value / 17.453292519943293
        2 -> value / 16.666666666666668
        3 -> value / 17.77777777777778
        else -> throw InvalidFormatException("Format $format not supported for UnitAngle")
    }

    override fun unitLabel(format: Int, value: Double): CharSequence =
        if (format == 0) "°" else ""

    override fun appendValue(value: Double, builder: SpannableStringBuilder, withSuffix: Boolean) {
        // Passing false keeps the parent from adding a suffix, so the suffix is added once here
        // and only when withSuffix is true.
        super.appendValue(value, builder, false)
        if (withSuffix) builder.append(suffix(value))
    }

    fun setAlternateFormat(enabled: Boolean) {
        setFormat(if (enabled) 2 else 0)
    }

    companion object
}
