package o

/**
 * CRS code of WMS.
 */
class WmsCrs(
    parent: WmsService,
) : AbstractParser<WmsService>(parent),
    Comparable<WmsCrs> {

    /**
     * EPSG code
     */
    var epsg = 0

    /**
     * String representation
     */
    var text = "";

    /**
     * A flag indicating EPSG model is known
     */
    val isKnown: Boolean
        get() = Strings.locale.isSupported(epsg)

    /**
     * Ordering uses only the EPSG code, so two entries with the same code but different text
     * compare as 0.
     */
    /**
     * In WMS 1.3.0 the system gives its axes in its own order: latitude first for the geographic
     * EPSG systems.
     */
    val isAxisInverted: Boolean
        get() = ZoneLabels.needsSwap(epsg)

    override fun compareTo(other: WmsCrs) = if (epsg < other.epsg) -1
    else if (epsg > other.epsg) 1
    else 0

    /**
     * Valid only with a non-zero code, a non-blank lookup result for that code, and non-empty
     * text.
     */
    override fun isValid(): Boolean = epsg != 0 &&
            !CrsHelper.getManager().findById(epsg)?.definition.isNullOrBlank() &&
            text.isNotEmpty()

    override fun toString() = "WmsCrs [epsg: $epsg, text: $text]"

    override fun parse(node: Node) {
        // gather code value
        parseCode(node.text)
    }

    /**
     * Set EPSG code and text from the CRS code value.
     */
    fun parseCode(code: String) {
        // Empty input leaves epsg and text unchanged.
        if (code.isEmpty()) return
        // check if crs is defined in full
        val fullName = if (!code.contains(":")) "EPSG:$code" else code

        // check for WMS CRS string format (e.g. "epsg:2005")
        code.lowercase().let {
            // Prefix matching runs on a lowercased copy, while text keeps the input's case; a bare
            // "2005" gets the text "EPSG:2005".
            when {
                it.startsWith("epsg:") -> {
                    epsg = IntParser.parseInt(it.substringAfter("epsg:"))
                    text = fullName
                }
                it.startsWith("crs:") -> {
                    epsg = IntParser.parseInt(it.substringAfter("crs:"))
                    text = fullName
                }
                else -> {
                    epsg = IntParser.parseInt(it)
                    text = fullName
                }
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        // Equality compares epsg and text.
        return other is WmsCrs && epsg == other.epsg && text == other.text
    }

    override fun hashCode(): Int {
        return 31 * epsg + text.hashCode()
    }

    // SERIALIZATION SECTION

    override fun getVersion() = 2

    override fun readObject(version: Int, ois: ObjectReader) {
        epsg = ois.readInt()
        text = ois.readString()
        // Version 2 streams carry a trailing duplicate int after the text; version 1 streams end
        // after the text.
        if (version >= 2) {
            // EPSG code stored a second time, value is not needed
            ois.readInt()
        }
    }

    override fun writeObject(oos: ObjectWriter) {
        oos.writeInt(epsg)
        oos.writeString(text)
        // The code is written a second time to match the version 2 layout that readObject skips.
        oos.writeInt(epsg)
    }
}
