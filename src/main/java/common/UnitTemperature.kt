/*
 * Converts temperatures between a Celsius base value and two formats, 0 for Celsius and 1 for
 * Fahrenheit, and supplies each format's label. The overridden BaseUnit entry points only delegate
 * to the two conversion methods, and any other format code raises InvalidFormatException.
 */
package common

import com.dradenia.android.library.core.utils.exceptions.InvalidFormatException
import o.Units

class UnitTemperature : Units.BaseUnit() {

    /**
     * getFormat returns this value, which starts at 0, the Celsius format.
     */
    var formatId = 0
    var secondaryFormat = 1

    override fun getFormat(): Int = formatId

    override fun convertToFormat(format: Int, value: Double): Double = convertFromBase(format, value)

    override fun convertFromFormat(format: Int, value: Double): Double = convertFamMA(format, value)

    fun convertFromBase(famMA: Int, value: Double): Double {
        // value is in Celsius, format 1 is Fahrenheit
        return when (famMA) {
            0 -> value
            1 -> {
                // For example, 100 becomes 100 * 9 / 5 + 32 = 212.
                value * 9.0 / 5.0 + 32.0
            }
            else -> {
                throw InvalidFormatException("Format $famMA not supported for UnitTemperature")
            }
        }
    }

    fun convertFamMA(familyTo: Int, value: Double): Double {
        // converts the value of the given format back to Celsius
        return when (familyTo) {
            0 -> value
            // This is the inverse of the forward formula, so 212 gives (212 - 32) * 5 / 9 = 100.
            1 -> {
                (value - 32.0) * 5.0 / 9.0
            }
            else -> {
                throw InvalidFormatException("Format $familyTo not supported for UnitTemperature")
            }
        }
    }

    override fun getUnitLabel(unit: Int, value: Double): CharSequence {
        return when (unit) {
            0 -> "\u00b0C"
            1 -> "F"
            else -> {
                throw InvalidFormatException("Format $unit not supported for UnitTemperature")
            }
        }
    }

    companion object
}
