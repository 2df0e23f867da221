package o

/**
 * Formatter for a latitude or longitude in decimal degrees, e.g. 50.08804°.
 */
class DegreesFormatter : ExtractorFactory.ElementMapExtractor() {

    override var digits: Int = 5

    override fun unitSymbolBase(valFormat: Int, uni: Double): CharSequence = "°"
}
