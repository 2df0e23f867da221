package app

import o.ByteReader
import o.ByteWriter
import o.SerializableBase

/**
 * Metadata of a data layer: named texts such as its author, source or licence.
 */
class Metadata : SerializableBase() {

    private val values = LinkedHashMap<String, String>()

    fun get(key: String): String? = values[key]

    fun set(key: String, value: String) {
        values[key] = value
    }

    fun keys(): Set<String> = values.keys

    override fun getVersion(): Int = 0

    override fun readObject(version: Int, r: ByteReader) {
        values.clear()
        val count = r.readInt()
        for (i in 0 until count) {
            val key = r.readString()
            values[key] = r.readString()
        }
    }

    override fun writeObject(w: ByteWriter) {
        w.writeInt(values.size)
        for ((key, value) in values) {
            w.writeString(key)
            w.writeString(value)
        }
    }

    override fun equals(other: Any?): Boolean = other is Metadata && other.values == values

    override fun hashCode(): Int = values.hashCode()
}
