package o

/** An attribute whose new features start with a default value (text or a number). */
interface DefaultValueAttribute {
    fun defaultValue(): Any?
    fun setDefaultValue(value: Any?)
}

/** A yes/no attribute: the state new features start with. */
interface BooleanAttribute {
    fun defaultState(): Boolean
    fun setDefaultState(state: Boolean)
}

/** A date and time attribute: the value new features start with, and whether it is filled in on each edit. */
interface DateTimeAttribute {
    fun defaultTime(): DateAttribute.Default
    fun setDefaultTime(value: DateAttribute.Default)
    fun isAutoFill(): Boolean
    fun setAutoFill(autoFill: Boolean)
}

/**
 * An enumeration attribute: the values offered ([items]) and the one new features start with
 * ([defaultItem], its id; null for the one used last).
 */
class EnumAttribute @JvmOverloads constructor(
        name: String = "",
        alias: String = name) : SchemeAttribute(name, alias, AttributeType.ENUM) {

    private var items: List<EnumerationEntry> = emptyList()

    private var defaultItem: String? = null

    fun items(): List<EnumerationEntry> = items

    fun setItems(items: List<EnumerationEntry>) {
        this.items = items.toList()
    }

    fun defaultItem(): String? = defaultItem

    fun setDefaultItem(id: String?) {
        defaultItem = id
    }

    override fun copy(): SchemeAttribute = EnumAttribute(getName(), getAlias()).also {
        it.isFlagged = isFlagged
        it.items = items
        it.defaultItem = defaultItem
    }

    override fun readObject(version: Int, r: ByteReader) {
        super.readObject(version, r)
        items = r.readList(EnumerationEntry::class.java)
        defaultItem = r.readString().ifEmpty { null }
    }

    override fun writeObject(w: ByteWriter) {
        super.writeObject(w)
        w.writeList(items)
        w.writeString(defaultItem ?: "")
    }

    override fun equals(other: Any?): Boolean = super.equals(other)
            && items == (other as EnumAttribute).items && defaultItem == other.defaultItem

    override fun hashCode(): Int = super.hashCode() * 31 + items.hashCode()
}
