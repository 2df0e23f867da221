package o

import com.dradenia.locus.core.gis.R
import java.security.InvalidParameterException
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Order

/**
 * Abstract class for all attributes. Contains basic information about attribute independent on type.
 * @property id identifier of the attribute
 * @property name label of the attribute
 * @property alias optional alternative name of the attribute
 * @property type type of the attribute
 * @property status current [AttributeStatus] of the attribute
 * @property isRequired flag indicating whether this field is required
 * @property isHidden flag indicating if this attribute is hidden
 * @property isDeleted flag indicating if this attribute had been deleted
 */
@Order(elements = ["id", "label", "alias", "status", "required"])
sealed class AttributeItem(
        @field:Element(name = "id") var id: String = "",
        @field:Element(name = "label") var name: String = "",
        @field:Element(name = "alias", required = false) var alias: String = "",
        @field:Attribute(name = "type") var type: AttributeType = AttributeType.STRING,
        @field:Element(name = "status", required = false) var status: AttributeStatus = AttributeStatus.EDITABLE,
        @field:Element(name = "required") var isRequired: Boolean = false,
        private var isHidden: Boolean = false,
        var isDeleted: Boolean = false,
        var position: Int = 0,
        private val payloadValue: Any? = null)
    : SerializableBase() {

    /**
     * Return value of payload
     */
    open val payload: Any?
        get() = payloadValue

    /**
     * Alias of the attribute if defined, otherwise its name
     */
    val displayName: String
        get() = if (alias.isBlank()) name else alias

    /**
     * Serializer/de-serializer method
     */
    final override fun readObject(version: Int, r: ObjectReader) {
        // read basic data
        id = r.readString()
        // The read order here must mirror writeObject exactly: id, name, type name, then the
        // required, hidden and deleted flags, then position. Alias and status are not in this
        // stream.
        name = r.readString()
        // try to read attribute type
        try {
            // The type string is read before it is parsed, so a failed parse still leaves the
            // reader at the flags. Type keeps its previous value, STRING by default, and reading
            // continues.
            type = AttributeType.fromName(r.readString())
        } catch (e: Exception) {
            Logger.Errors.logError(e, "readObject($version, $r)")
        }
        // flags
        isRequired = r.readBoolean()
        isHidden = r.readBoolean()
        isDeleted = r.readBoolean()
        // Data read with version 0 has no position and keeps the current value. writeObject always
        // writes position, so its output must be read with a version above 0.
        if (version > 0) {
            position = r.readInt()
        }
    }

    /**
     * Read status from reader
     * @param r reader from where to read data
     */
    fun readStatus(r: ObjectReader) {
        // Status is stored by enum name, and EDITABLE is passed as the fallback value. Renaming a
        // constant changes what older stored names map to.
        status = EnumUtils.parseEnum(AttributeStatus::class.java, r.readString(), AttributeStatus.EDITABLE) as AttributeStatus
    }

    /**
     * Read alias from reader
     * @param r reader from where to read data
     */
    fun readAlias(r: ObjectReader) {
        // Alias is outside readObject/writeObject. Callers must read it at the same point where
        // writeAlias wrote it.
        alias = r.readString()
    }

    /**
     * Serializer/de-serializer method
     */
    final override fun writeObject(v: ObjectWriter) {
        // write basic data
        v.writeString(id)
        // Must stay in the same order as readObject.
        v.writeString(name)
        // write attribute type
        v.writeString(type.name)
        // flags
        v.writeBoolean(isRequired)
        v.writeBoolean(isHidden)
        v.writeBoolean(isDeleted)
        // Written unconditionally, which is the layout readObject expects when version > 0.
        v.writeInt(position)
    }

    /**
     * Write new alias to writer
     * @param v writer where to write data
     */
    fun writeAlias(v: ObjectWriter) {
        // Pairs with readAlias. The caller decides where it goes in the stream.
        v.writeString(alias)
    }

    /**
     * Write new status to writer
     * @param v writer where to write data
     */
    fun writeStatus(v: ObjectWriter) {
        // Pairs with readStatus.
        v.writeString(status.name)
    }

    /**
     * String representation of the attribute
     */
    override fun toString(): String {
        // isHidden and position are not included.
        return this::class.java.simpleName + "(" +
                "id=" + id + ", " +
                "name=" + name + ", " +
                "alias=" + alias + ", " +
                "type=" + type.name + ", " +
                "status=" + status + ", " +
                "isRequired=" + isRequired + ", " +
                "isDeleted=" + isDeleted + "," +
                ""
    }

    /**
     * Simple enumeration of attribute statuses. Only [EDITABLE] attributes can be modified.
     * [READ_ONLY] attributes can not be changed and [HIDDEN] attributes are hidden.
     *
     * @property nameRes string resource with name of the status
     * @property iconRes drawable resource with icon of the status
     */
    enum class AttributeStatus(val nameRes: Int, val iconRes: Int) {
        /**
         * Default status, attribute is editable.
         */
        EDITABLE(R.string.attribute_status_editable, com.dradenia.locus.core.R.drawable.ic_edit_square),
        /**
         * Attribute is visible, but can not be edited.
         */
        READ_ONLY(R.string.attribute_status_read_only, R.drawable.ic_read_only),
        /**
         * Attribute is hidden.
         */
        HIDDEN(R.string.attribute_status_hidden, R.drawable.ic_hide),
    }

    /**
     * Serialization helpers for attributes of any type
     */
    companion object {

        /**
         * Write identifier of the attribute type followed by data of the attribute.
         */
        @JvmStatic
        fun write(v: ObjectWriter, item: AttributeItem) {
            // write attribute type
            when (item) {
                is CheckboxAttribute -> v.writeInt(1)
                is ButtonAttribute -> v.writeInt(2)
                is ListAttribute -> v.writeInt(3)
                is RangeAttribute -> v.writeInt(4)
                is ColorAttribute -> v.writeInt(5)
                is DateAttribute -> v.writeInt(6)
                is TimeAttribute -> v.writeInt(7)
                is StringAttribute -> v.writeInt(8)
                else -> {}
            }

            // write data
            v.writeStorable(item)
        }

        /**
         * Read identifier of the attribute type, create attribute of this type and read its data.
         * Unknown types are not supported.
         */
        @JvmStatic
        fun read(r: ObjectReader): AttributeItem {
            // These ids must match the ones in write, 1 to 8. Any other id throws
            // InvalidParameterException before any attribute data is read.
            val typeId = r.readInt()
            // initialize correct class to read
            val item: AttributeItem = when (typeId) {
                1 -> CheckboxAttribute()
                2 -> ButtonAttribute()
                3 -> ListAttribute()
                4 -> RangeAttribute()
                5 -> ColorAttribute()
                6 -> DateAttribute()
                7 -> TimeAttribute()
                8 -> StringAttribute()
                else -> throw InvalidParameterException("Attribute type '$typeId', not supported")
            }
            // read internal data
            item.readData(r)
            // The attribute comes back with the data filled in by readData, not a bare instance.
            return item
        }
    }
}
