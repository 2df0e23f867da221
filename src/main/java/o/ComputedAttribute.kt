package o

/**
 * Attribute whose value the app computes for each feature (from its geometry, its GNSS record or
 * its owner), or sets to [getDefaultValue] when it has nothing to compute from.
 */
class ComputedAttribute @JvmOverloads constructor(
        name: String = "",
        alias: String = name,
        type: AttributeType = AttributeType.STRING,
        private var defaultValue: String = "") : SchemeAttribute(name, alias, type) {

    fun getDefaultValue(): String = defaultValue

    fun setDefaultValue(value: String) {
        defaultValue = value
    }

    override fun copy(): SchemeAttribute =
            ComputedAttribute(getName(), getAlias(), getType(), defaultValue).also { it.isFlagged = isFlagged }

    override fun getVersion(): Int = 0

    override fun readObject(version: Int, r: ByteReader) {
        super.readObject(version, r)
        defaultValue = r.readString()
    }

    override fun writeObject(w: ByteWriter) {
        super.writeObject(w)
        w.writeString(defaultValue)
    }

    override fun equals(other: Any?): Boolean =
            super.equals(other) && defaultValue == (other as ComputedAttribute).defaultValue

    override fun hashCode(): Int = super.hashCode() * 31 + defaultValue.hashCode()
}
