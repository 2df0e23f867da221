/*
 * Keeps a matched flag and a checked flag for each item, stored by the item's position in the
 * app-wide item list, for one Indent. updateMatches rebuilds both arrays to the current list size,
 * so until it succeeds the lookups can go out of bounds. The serialized form is an indent-present
 * flag, the indent string, then two count-prefixed boolean arrays, and readObject reads them back
 * in that same order.
 */
package o

class ItemMatchState : SerializableBase {
    constructor() : super()
    constructor(indent: Indent) : this() {
        this.indent = indent
    }

    private var matched: BooleanArray = BooleanArray(0)
    private var checked: BooleanArray = BooleanArray(0)

    var indent: Indent? = null
        private set

    /**
     * Each lookup goes through indexOf, so an item not in the current list throws
     * IllegalArgumentException.
     */
    fun isMatched(item: Item): Boolean = matched[indexOf(item)]
    fun isChecked(item: Item): Boolean = checked[indexOf(item)]
    fun setChecked(item: Item, checked: Boolean) {
        this.checked[indexOf(item)] = checked
    }

    // Looks the item up by identity, not by equality.
    private fun indexOf(item: Item): Int {
        val all = AppContext.get().items().all()
        val count = all.size
        for (i in 0 until count) {
            if (all[i] === item) {
                return i
            }
        }
        throw IllegalArgumentException("Cannot find requested 'item'")
    }

    // Recomputes which items match the indent's keys and clears all checks.
    fun updateMatches(): Boolean {
        val indentKeys = IndentParser.keys(indent)
        // With no keys it returns false and keeps the previous arrays and checks untouched.
        if (indentKeys.isEmpty()) return false

        val items = AppContext.get().items().all()
        matched = BooleanArray(items.size)
        checked = BooleanArray(items.size)
        checked.fill(false)
        var result = false
        for ((i, item) in items.withIndex()) {
            // Stores each item's match result and returns true if any item matched; for three
            // items where only the second matches, matched becomes [false, true, false] and the
            // method returns true.
            if (item.matches(indentKeys).also { matched[i] = it }) {
                result = true
            }
        }
        return result
    }

    override fun getVersion() = 0

    override fun readObject(objectVersion: Int, objectData: ObjectReader) {
        val hasIndent = objectData.readBoolean()
        if (hasIndent) {
            val indent = objectData.readString()
            // Rebuilds the Indent from the string that writeObject wrote from indent.data().
            this.indent = Indent(indent)
        } else {
            this.indent = null
        }
        matched = readBooleans(objectData)
        checked = readBooleans(objectData)
    }

    override fun writeObject(objectData: ObjectWriter) {
        val indent = indent
        if (indent != null) {
            objectData.writeBoolean(true)
            objectData.writeString(indent.data().toString())
        } else {
            objectData.writeBoolean(false)
        }
        writeBooleans(objectData, matched)
        writeBooleans(objectData, checked)
    }

    private fun readBooleans(r: ObjectReader): BooleanArray {
        // Each array is prefixed by its element count, which sizes the array before the flags are
        // read.
        val count = r.readInt()
        val array = BooleanArray(count)
        for (i in 0 until count) {
            array[i] = r.readBoolean()
        }
        return array
    }

    private fun writeBooleans(w: ObjectWriter, array: BooleanArray) {
        if (array.isEmpty()) {
            w.writeInt(0)
        } else {
            w.writeInt(array.size)
            for (b in array) {
                w.writeBoolean(b)
            }
        }
    }
}
