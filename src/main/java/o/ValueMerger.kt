package o

/** A value read as one attribute type made a value of another (a shapefile field into a layer column). */
object ValueMerger {

    /** [value] of type [from] as a value of type [to]; null when it does not read as one. */
    @JvmStatic
    fun merge(value: Any?, from: AttributeType, to: AttributeType): Any? {
        if (value == null || from == to) {
            return value
        }
        val text = value.toString().trim()
        return when (to) {
            AttributeType.DOUBLE -> (value as? Number)?.toDouble() ?: text.toDoubleOrNull()
            AttributeType.INTEGER -> (value as? Number)?.toLong() ?: text.toDoubleOrNull()?.toLong()
            AttributeType.BOOLEAN -> (value as? Boolean) ?: (value as? Number)?.let { it.toInt() != 0 }
                ?: text.lowercase().let { it == "true" || it == "t" || it == "y" || it == "1" }
            else -> if (to.isTextual) text else value
        }
    }
}
