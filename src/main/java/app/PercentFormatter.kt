/*
 * Formats values as percentages with the label "%". Both conversions return the input unchanged,
 * so values are shown as given, without scaling by 100.
 */
package app

import o.ExtractorFactory

public class PercentFormatter : ExtractorFactory.ElementMapExtractor() {

    private var decimals: Int = 0

    override fun decimals(): Int {
        return decimals
    }

    override fun unitLabel(
        type: Int,
        value: Double,
    ): CharSequence = "%"


    override fun toUnit(
        type: Int,
        value: Double,
    ): Double = value

    override fun toBase(
        type: Int,
        value: Double,
    ): Double = value
}
