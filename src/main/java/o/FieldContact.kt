/*
 * Per-minute unit whose stored and displayed values are the same in every format; the label always
 * goes through extract.format, and decimals come from decimalPlaces.
 */
package o

/**
 * Unit shown as per minute (min<sup>-1</sup>).
 */
class FieldContact : ExtractorFactory.ElementMapExtractor() {

    var decimalPlaces = 0

    override fun toDisplay(format: Int, value: Double) = value
    override fun fromDisplay(format: Int, value: Double) = value
    override fun decimals(): Int {
        return decimalPlaces
    }

    override fun unitLabel(format: Int, value: Double): CharSequence {
        return extract.format("min<sup>-1</sup>")
    }

}
