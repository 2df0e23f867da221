package o

/**
 * One attribute of a data layer: a column of the layer's table. [name] is the column name (the
 * attribute's key and id), [alias] the label the user sees, [type] the kind of value it holds.
 * Subclasses: [ComputedAttribute] (a value the app computes) and [app.Scalar] (a number counted
 * up for each new feature).
 */
open class SchemeAttribute @JvmOverloads constructor(
        private var name: String = "",
        private var alias: String = name,
        private var type: AttributeType = AttributeType.STRING) : SerializableBase() {

    /** Flagged attributes are kept in the table but not offered to the user. */
    var isFlagged: Boolean = false

    /** A feature needs a value of this attribute. */
    var required: Boolean = false

    /** The user may change values of this attribute. */
    var editable: Boolean = true

    /** The attribute is deleted: kept with its column, offered no more. */
    var isDeleted: Boolean = false

    /** Marked by the scheme: its geometry attribute (not stored). */
    var isMarked: Boolean = false

    /** Flags the scheme gives the attribute when it adds it (not stored). */
    var flags: Int = 0

    /** Status of the attribute in the layer's forms. */
    var status: LayerAttribute.Status = LayerAttribute.Status.VISIBLE

    fun getName(): String = name

    fun setName(name: String) {
        this.name = name
    }

    /** Key of the attribute: its column name. */
    fun getKey(): String = name

    /** Id of the attribute: its column name. */
    val id: String
        get() = name

    /** Label of the attribute; its name when no alias is set. */
    fun getAlias(): String = if (alias.isBlank()) name else alias

    fun setAlias(alias: String) {
        this.alias = alias
    }

    fun getType(): AttributeType = type

    fun setType(type: AttributeType) {
        this.type = type
    }

    /** A copy of this attribute. */
    open fun copy(): SchemeAttribute = SchemeAttribute(name, alias, type).also { it.isFlagged = isFlagged }

    override fun getVersion(): Int = 0

    override fun readObject(version: Int, r: ByteReader) {
        name = r.readString()
        alias = r.readString()
        type = try {
            AttributeType.valueOf(r.readString())
        } catch (e: IllegalArgumentException) {
            AttributeType.STRING
        }
        isFlagged = r.readBoolean()
    }

    override fun writeObject(w: ByteWriter) {
        w.writeString(name)
        w.writeString(alias)
        w.writeString(type.name)
        w.writeBoolean(isFlagged)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other.javaClass != javaClass) return false
        other as SchemeAttribute
        return name == other.name && alias == other.alias && type == other.type
                && isFlagged == other.isFlagged
    }

    override fun hashCode(): Int = (name.hashCode() * 31 + alias.hashCode()) * 31 + type.hashCode()

    override fun toString(): String = "${javaClass.simpleName}($name, $alias, $type)"

    companion object {

        // kinds of attribute in the binary form
        private const val KIND_PLAIN = 0
        private const val KIND_COMPUTED = 1
        private const val KIND_SCALAR = 2
        private const val KIND_ENUM = 3

        /** Writes [attribute] with its kind, so [readAttribute] reads back the same class. */
        @JvmStatic
        fun writeAttribute(w: ByteWriter, attribute: SchemeAttribute) {
            w.writeInt(when (attribute) {
                is ComputedAttribute -> KIND_COMPUTED
                is app.Scalar -> KIND_SCALAR
                is EnumAttribute -> KIND_ENUM
                else -> KIND_PLAIN
            })
            w.writeStorable(attribute)
        }

        @JvmStatic
        fun readAttribute(r: ByteReader): SchemeAttribute = when (r.readInt()) {
            KIND_COMPUTED -> r.readStorable(ComputedAttribute::class.java)
            KIND_SCALAR -> r.readStorable(app.Scalar::class.java)
            KIND_ENUM -> r.readStorable(EnumAttribute::class.java)
            else -> r.readStorable(SchemeAttribute::class.java)
        }
    }
}
