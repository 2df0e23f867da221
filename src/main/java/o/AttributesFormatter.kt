package o

/**
 * Set of formatters for attribute values.
 */
enum class AttributesFormatter(val formatter: (Any?, FormatOptions?) -> String) {
    /**
     * Each entry wraps a function that takes a value and optional options and returns display
     * text.
     */
    NO_FORMAT(PlainFormatter),
    BOOLEAN(BooleanFormatter),
    DATE(DateFormatter),
    DATE_ONLY(DateOnlyFormatter);

    companion object {
        /**
         * Retrieves AttributesFormatter from given FormatType.
         * @param formatType FormatType to get AttributesFormatter from
         * @return AttributesFormatter for given FormatType or NO_FORMAT for unsupported formatType
         */
        fun fromFormatType(formatType: AttributeType?): AttributesFormatter {
            // Null and any FormatType without a case here fall back to NO_FORMAT, which just uses
            // toString.
            return when (formatType) {
                AttributeType.DATE -> DATE
                AttributeType.DATE_ONLY -> DATE_ONLY
                AttributeType.BOOLEAN -> BOOLEAN
                else -> NO_FORMAT
            }
        }
    }
}
