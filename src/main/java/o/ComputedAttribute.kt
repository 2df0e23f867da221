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

    /** SQL expression computing the value from the geometry, empty when there is none. */
    private var expression: String = ""

    /** Coordinate system (SRID) of a computed coordinate, null for the layer's. */
    private var crsCode: Int? = null

    fun expression(): String = expression

    fun setExpression(expression: String) {
        this.expression = expression
    }

    fun crsCode(): Int? = crsCode

    fun setCrsCode(code: Int) {
        crsCode = code
    }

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
