/*
 * Converts weights between a base value and kilograms (format 0) or pounds (format 1), and gives
 * each format's label and icon. The base value is 1000 times the kilogram value, so fromBase
 * divides by 1000 and toBase multiplies by it.
 */
package common

import com.dradenia.android.library.core.R
import com.dradenia.android.library.core.utils.exceptions.InvalidFormatException
import o.Units.BaseUnit

class UnitWeight : BaseUnit() {

    // current format
    private var mode: Int = 0
    private var factor: Int = 1

    override fun getFormat(): Int {
        return mode
    }

    fun setFormat(i: Int) {
        mode = i
    }

    fun getFactor(): Int {
        return factor
    }

    fun setFactor(factor: Int) {
        this.factor = factor
    }

    override fun convertToFormat(format: Int, value: Double): Double = fromBase(format, value)

    override fun convertFromFormat(format: Int, value: Double): Double = toBase(format, value)

    /**
     * Scales to pounds first when format is 1, then divides by 1000; base 1000 gives 1 kg or about
     * 2.2046 lb.
     */
    fun fromBase(format: Int, base: Double): Double {
        var v = base
        when (format) {
            // kilograms
            0 -> {}

            // pounds
            1 -> v *= 2.20462203f

            else -> throw InvalidFormatException("Format $format not supported for UnitWeight")
        }

        return v / 1000
    }

    /**
     * Inverse of fromBase: 2 lb gives 2 * 1000 / 2.20462203, about 907.18.
     */
    fun toBase(format: Int, value: Double): Double {
        return when (format) {
            0 -> value * 1000

            1 -> value * 1000 / 2.20462203f

            else -> throw InvalidFormatException("Format $format not supported for UnitWeight")
        }

    }

    /**
     * The label depends only on format; base is not read.
     */
    override fun getUnitLabel(format: Int, base: Double): CharSequence {
        return when (format) {
            0 -> "kg"

            1 -> "lb"

            else -> throw InvalidFormatException("Format $format not supported for UnitWeight")
        }

    }

    /**
     * Unknown formats fall back to the base class's icon instead of throwing, unlike conversions
     * and labels.
     */
    override fun getIconRes(format: Int): Int {
        return when (format) {
            0 -> R.drawable.ic_label_kilogram

            1 -> R.drawable.ic_label_pound

            else -> super.getIconRes(format)
        }

    }

    companion object
}
