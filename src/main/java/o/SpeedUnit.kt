/*
 * Converts speeds between a base value and four display formats, names each unit and chooses icon
 * and decimal count. Unknown format codes throw InvalidFormatException, except for icons, which
 * fall back to the parent formatter.
 */
package o

import com.dradenia.android.library.core.R
import com.dradenia.android.library.core.utils.exceptions.InvalidFormatException

/**
 * Formatter for speed.
 */
class SpeedUnit : UnitFormatter() {
    // local variables
    private var unitType = 0

    override fun getUnitType(): Int {
        return unitType
    }

    fun setUnitType(type: Int) {
        unitType = type
    }

    override fun convertFromBase(format: Int, value: Double): Double = when (format) {
        // Because of the factor 3.6, base values act as metres per second. For example, 10 gives
        // 36 in format 0, 22.37 in format 1, and about 19.44 in formats 2 and 3, which share one
        // factor.
        0 -> value * 3.6
        1 -> value * 2.237
        2 -> value * 3.6 / 1.852
        3 -> value * 3.6 / 1.852
        else -> throw InvalidFormatException("Format $format not supported for UnitSpeed")
    }

    override fun convertToBase(format: Int, value: Double): Double = when (format) {
        // Inverse of convertFromBase, so 36 in format 0 gives back 10.
        0 -> value / 3.6
        1 -> value / 2.237
        2 -> value / 3.6 * 1.852
        3 -> value / 3.6 * 1.852
        else -> throw InvalidFormatException("Format $format not supported for UnitSpeed")
    }

    override fun getUnitName(format: Int, value: Double): CharSequence = when (format) {
        0 -> "km/h"
        1 -> "mi/h"
        2 -> "nmi/h"
        3 -> "kn"
        else -> throw InvalidFormatException("Format $format not supported for UnitSpeed")
    }

    override fun getDecimals(format: Int, min: Double, max: Double): Int {
        val base = getBaseDecimals()
        // One extra decimal is added unless max exceeds 100, so max 100.0 still gets it.
        return if (max > 100.0) base else base + 1
    }

    override fun getIconRes(format: Int) = when (format) {
        0 -> R.drawable.ic_label_kmh
        1 -> R.drawable.ic_label_milh
        2 -> R.drawable.ic_label_nmih
        3 -> R.drawable.ic_label_knot
        else -> super.getIconRes(format)
    }

    companion object
}
