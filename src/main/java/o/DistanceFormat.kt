package o

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * A distance (or an altitude difference) with its direction, ready to be shown in a text.
 * @param value distance in metres
 * @param direction direction in degrees from north; for an altitude 0 means up, 180 down
 * @param type what is shown and how
 * @param maxWidth room for the text in px, 0 if unknown; below [NARROW_WIDTH] px units are short
 */
class DistanceFormat(
    val value: Double,
    val direction: Float,
    val type: Params.Type,
    val maxWidth: Int
) {

    /**
     * Parameters of the format.
     */
    class Params {

        /**
         * What is shown.
         */
        enum class Type {
            /** Azimuth and distance, medium size. */
            AZI_DIST_MEDIUM,
            /** Altitude difference with an arrow up or down, medium size. */
            ALTITUDE_MEDIUM
        }
    }

    /**
     * Number part of the text.
     */
    fun valueText(): String {
        return when (type) {
            Params.Type.AZI_DIST_MEDIUM -> distanceValue(value)
            Params.Type.ALTITUDE_MEDIUM -> abs(value).roundToInt().toString()
        }
    }

    /**
     * Text before the number: the azimuth or the arrow of the altitude.
     */
    fun prefixText(): String {
        return when (type) {
            Params.Type.AZI_DIST_MEDIUM -> {
                val azi = ((direction.roundToInt() % 360) + 360) % 360
                "$azi° "
            }
            Params.Type.ALTITUDE_MEDIUM -> if (abs(direction) < 90f) "↑" else "↓"
        }
    }

    /**
     * Units of the number.
     */
    fun unitsText(): String {
        val narrow = maxWidth in 1 until NARROW_WIDTH
        return when (type) {
            Params.Type.AZI_DIST_MEDIUM -> if (abs(value) >= 1000.0) "km" else "m"
            Params.Type.ALTITUDE_MEDIUM -> if (narrow) "" else "m"
        }
    }

    override fun toString(): String {
        val units = unitsText()
        return prefixText() + valueText() + (if (units.isEmpty()) "" else " $units")
    }

    companion object {

        /**
         * Room in px below which the units of an altitude are left out.
         */
        const val NARROW_WIDTH = 80

        // distance in m or km
        private fun distanceValue(value: Double): String {
            val a = abs(value)
            return when {
                a.isNaN() -> "--"
                a >= 100_000.0 -> (a / 1000.0).roundToInt().toString()
                a >= 1000.0 -> String.format(Locale.getDefault(), "%.1f", a / 1000.0)
                else -> a.roundToInt().toString()
            }
        }
    }
}

/**
 * Append [format] to the text, after a space when the text is not empty; the number is bold.
 * @param flags flags of the bold span ([android.text.Spanned] SPAN_*), 0 for none
 */
fun SpannableStringBuilder.appendFormatted(format: DistanceFormat, flags: Int = 0): SpannableStringBuilder {
    if (isNotEmpty()) {
        append(' ')
    }
    append(format.prefixText())
    val start = length
    append(format.valueText())
    setSpan(StyleSpan(Typeface.BOLD), start, length, flags)
    val units = format.unitsText()
    if (units.isNotEmpty()) {
        append(' ').append(units)
    }
    return this
}
