package o

/**
 * Extra data of a point or a track ([EntryBuilder.track3]): values under numbered fields
 * (texts, bytes, flags), stored with the item. A text is held as given; a flag is a byte.
 */
class ExtraData : SerializableBase() {

    // values by field, each a String, a ByteArray or a Byte
    private val values = LinkedHashMap<Int, Any>()

    /** Number of fields holding a value. */
    fun size(): Int = values.size

    /** Text of [field], `null` if it has none. */
    fun getString(field: Int): String? = values[field] as? String

    /** Label of [field]: its text, `null` if it has none. */
    fun getLabel(field: Int): String? = getString(field)

    /** Bytes of [field], `null` if it has none. */
    fun getBytes(field: Int): ByteArray? = values[field] as? ByteArray

    /** `true` when the flag of [field] is set (not 0). */
    fun getBoolean(field: Int): Boolean = ((values[field] as? Byte) ?: 0).toInt() != 0

    /**
     * Set the text of [field] to [value] (an empty or `null` value removes it).
     *
     * @return `true` when the field now holds a value
     */
    fun matchesString(field: Int, value: String?): Boolean {
        if (value.isNullOrEmpty()) {
            values.remove(field)
            return false
        }
        values[field] = value
        return true
    }

    /**
     * @return `true` when the flag of [field] is [required]
     */
    fun matchesFlag(field: Int, required: Byte): Boolean = values[field] == required

    override fun getVersion(): Int = 0

    override fun readObject(version: Int, r: ByteReader) {
        values.clear()
        val count = r.readInt()
        for (i in 0 until count) {
            val field = r.readInt()
            when (r.readByte().toInt()) {
                0 -> values[field] = r.readString()
                1 -> values[field] = r.readByteArray(r.readInt())
                else -> values[field] = r.readByte()
            }
        }
    }

    override fun writeObject(w: ByteWriter) {
        w.writeInt(values.size)
        for ((field, value) in values) {
            w.writeInt(field)
            when (value) {
                is String -> {
                    w.writeByte(0)
                    w.writeString(value)
                }
                is ByteArray -> {
                    w.writeByte(1)
                    w.writeInt(value.size)
                    w.writeBytes(value)
                }
                else -> {
                    w.writeByte(2)
                    w.writeByte(value as Byte)
                }
            }
        }
    }

    /** A link of an item's contacts ([Contacts]): its address [href] and its label [text]. */
    class Link(val text: String?, val href: String) {

        constructor(href: String) : this(null, href)
    }
}
