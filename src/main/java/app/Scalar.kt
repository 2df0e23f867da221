package app

import o.AttributeType
import o.ByteReader
import o.ByteWriter
import o.SchemeAttribute

/**
 * Numbering attribute: each new feature gets the highest stored value plus one, the first one
 * [getInitialValue].
 */
class Scalar @JvmOverloads constructor(
        name: String = "",
        alias: String = name,
        private var initialValue: Long = 1L) : SchemeAttribute(name, alias, AttributeType.AUTONUMBERING) {

    fun getInitialValue(): Long = initialValue

    fun setInitialValue(value: Long) {
        initialValue = value
    }

    override fun copy(): SchemeAttribute =
            Scalar(getName(), getAlias(), initialValue).also { it.isFlagged = isFlagged }

    override fun readObject(version: Int, r: ByteReader) {
        super.readObject(version, r)
        initialValue = r.readLong()
    }

    override fun writeObject(w: ByteWriter) {
        super.writeObject(w)
        w.writeLong(initialValue)
    }

    override fun equals(other: Any?): Boolean =
            super.equals(other) && initialValue == (other as Scalar).initialValue

    override fun hashCode(): Int = super.hashCode() * 31 + initialValue.hashCode()
}
