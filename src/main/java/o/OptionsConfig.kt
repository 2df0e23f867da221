/*
 * Holds an enumeration-style setting: a list of option ids with a parallel list of aliases, an
 * optional default id and a last-used id. Simple XML fills the fields, and the commit hook then
 * pads the aliases. toItems pairs each id with its alias, and setItems splits items back into the
 * two lists. readObject and writeObject use versioned layouts: version 1 and below store bare id
 * lists, while version 2 and up store full items with a presence flag before each nullable id.
 */
package o

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root
import org.simpleframework.xml.core.Commit

/**
 * Configuration item that contains list of ids.
 */
@Root(strict = false)
class OptionsConfig(

    @field:Element(name = "options", type = java.util.ArrayList::class)
    private var itemsIds: List<String> = mutableListOf(),

    @field:Element(name = "options_aliases", required = false, type = java.util.ArrayList::class)
    private var itemsAliases: List<String> = mutableListOf(),

    @field:Element(name = "default", required = false)
    var defaultItemId: String? = null,

    var itemLastUsedId: String? = null

) : BaseConfig(type = ConfigKind.ENUM) {

    @Commit
    fun afterXmlDeserialization() {
        // When the XML has no options_aliases, one empty alias is created per id so the two lists
        // stay the same length.
        if (itemsAliases.isEmpty()) {
            itemsAliases = MutableList(itemsIds.size) { "" }
        }
    }

    fun toItems(): List<OptionItem> {
        // An alias missing at an index falls back to "", so ids [a, b] with aliases [x] give (a,
        // x) and (b, "").
        return itemsIds.mapIndexed { i, item ->
            OptionItem(item, itemsAliases.getOrElse(i) { "" })
        }
    }

    /**
     * Both lists are replaced together from the same items, so ids and aliases keep equal length.
     */
    fun setItems(items: List<OptionItem>) {
        itemsIds = items.map { it.id }
        itemsAliases = items.map { it.alias }
    }

    fun resolveDefaultItemId(): String {
        // Editable mode tries the default, then the last-used id, then the first item, then "".
        // For example, a null default with last-used "b" gives "b". Other modes consider only the
        // explicit default.
        return if (mode == Mode.EDITABLE) {
            defaultItemId ?: itemLastUsedId ?: toItems().getOrNull(0)?.id ?: ""
        } else {
            defaultItemId ?: ""
        }
    }

    override fun readObject(version: Int, `in`: ObjectReader) {
        readBase(version, `in`)

        // Versions 0 and 1 stored ids only, so each item is built from its id alone.
        if (version <= 1) {
            setItems(`in`.readStringList().map { OptionItem(it) })
            defaultItemId = `in`.readString()
            itemLastUsedId = `in`.readString()
        }

        if (version > 0) {
            readLevelOne(`in`)
        }

        if (version >= 2) {
            setItems(`in`.readList(OptionItem::class.java))
            // A boolean presence flag comes before each nullable string; false leaves the field at
            // its current value.
            if (`in`.readBoolean()) {
                defaultItemId = `in`.readString()
            }
            if (`in`.readBoolean()) {
                itemLastUsedId = `in`.readString()
            }
        }

        if (version >= 3) {
            readLevelThree(`in`)
        }
    }

    override fun writeObject(out: ObjectWriter) {
        writeBase(out)

        // getVersion returns 3, so writes take the version 2+ path.
        if (getVersion() <= 1) {
            out.writeStringList(toItems().map { it.id })
            out.writeString(defaultItemId)
            out.writeString(itemLastUsedId)
        }

        writeCommon(out)

        if (getVersion() >= 2) {
            out.writeList(toItems())
            // The flag tells readObject whether a string follows.
            if (defaultItemId != null) {
                out.writeBoolean(true)
                out.writeString(defaultItemId)
            } else {
                out.writeBoolean(false)
            }
            if (itemLastUsedId != null) {
                out.writeBoolean(true)
                out.writeString(itemLastUsedId)
            } else {
                out.writeBoolean(false)
            }
        }

        writeTail(out)
    }

    override fun toString(): String {
        return super.toString() + " " +
                "itemsIds=$itemsIds, " +
                "itemsAliases=$itemsAliases, " +
                "defaultItemId=$defaultItemId, " +
                "itemLastUsedId=$itemLastUsedId)"
    }

    /**
     * writeObject uses this value in its branches, while readObject receives the stored version
     * from its caller.
     */
    override fun getVersion(): Int {
        return 3
    }

    companion object
}
