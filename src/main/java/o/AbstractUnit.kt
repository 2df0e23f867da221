package o

import android.text.SpannableStringBuilder
import java.util.Locale

/**
 * A unit with several formats (such as degrees and mils): a value is kept in the base unit and
 * shown in the current format, with the unit's precision and its label as a suffix.
 */
abstract class AbstractUnit {

    /** The id of the current format (0, the base unit, at first). */
    private var formatId = 0

    fun getFormat(): Int = formatId

    fun setFormat(format: Int) {
        formatId = format
    }

    /** Digits shown after the decimal point. */
    abstract fun currentPrecision(): Int

    /** Converts a value of the base unit into the given format. */
    abstract fun toFormat(format: Int, value: Double): Double

    /** Converts a value in the given format back into the base unit. */
    abstract fun fromFormat(format: Int, value: Double): Double

    /** The label of the given format (the value may choose a singular or plural). */
    abstract fun unitLabel(format: Int, value: Double): CharSequence

    /** The label of the current format for [value] of the base unit. */
    fun suffix(value: Double): CharSequence = unitLabel(formatId, value)

    /**
     * Appends [value], given in the base unit, to [builder] in the current format with the unit's
     * precision, and its label after it when [withSuffix] is set.
     */
    open fun appendValue(value: Double, builder: SpannableStringBuilder, withSuffix: Boolean) {
        val precision = currentPrecision().coerceAtLeast(0)
        builder.append(String.format(Locale.getDefault(), "%.${precision}f", toFormat(formatId, value)))
        if (withSuffix) {
            builder.append(suffix(value))
        }
    }
}
