package common

import o.DisplayFormatter
import o.FloatParser

/**
 * Numbers of one kind of value in the units the user chose: the values are held in base units
 * (metres for lengths, grams for weights) and are written and read in the chosen units.
 */
class DecimalFormatter {

    // units the values are shown in, null for base units
    private var units: DisplayFormatter.UnitSetting? = null

    // decimal places written
    private var decimals = 0

    /** Shows the values in [units]. */
    fun setUnits(units: DisplayFormatter.UnitSetting) {
        this.units = units
    }

    /** Writes [decimals] decimal places. */
    fun setDecimals(decimals: Int) {
        this.decimals = decimals
    }

    /** Base units in one unit shown: a kilogram or pound in grams, a metre or foot in metres. */
    private fun unitSize(): Double {
        val settings = DisplayFormatter.settings
        val units = units ?: return 1.0
        return when (units) {
            settings.weightUnits() -> if (units.getValue() == 1) 453.59237 else 1000.0
            settings.lengthUnits() -> if (settings.isImperial()) 0.3048 else 1.0
            else -> 1.0
        }
    }

    /** [value] in base units, written in the units shown. */
    fun format(value: Double): String = DisplayFormatter.formatPlain(value / unitSize(), decimals)

    /** Number in [text] (in the units shown) in base units; NaN when the text holds none. */
    fun parse(text: String): Double =
        FloatParser.parse(text, FloatParser.getLocaleSettings()) { true } * unitSize()
}
