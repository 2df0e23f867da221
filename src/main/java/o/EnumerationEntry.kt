package o

import com.dradenia.locus.core.gis.R

/**
 * Simple Element that hold enumeration values as Id (value used for storage) and Alias (name to display).
 */
data class EnumerationEntry(
    var id: String,
    var alias: String = ""
) : Element() {

    constructor() : this("", "")

    companion object {

        /**
         * Creates "Not specified" Enumeration.
         */
        fun notSpecified(): EnumerationEntry {
            // Empty id with a localized label, so displayName shows the label.
            return EnumerationEntry("", ResourceUtils.getString(R.string.not_specified))
        }

        /**
         * Creates empty Enumeration.
         */
        fun empty(): EnumerationEntry {
            return EnumerationEntry("")
        }
    }

    fun displayName(): String {
        // A blank alias shows the id instead.
        return if (StringUtils.isBlank(alias)) {
            id
        } else alias
    }

    /**
     * Must read fields in the same order writeObject writes them.
     */
    override fun readObject(version: Int, r: ByteReader) {
        id = r.readString()
        alias = r.readString()

    }

    override fun writeObject(w: ByteWriter) {
        w.writeString(id)
        w.writeString(alias)
    }

    override fun getVersion(): Int {
        return 0
    }

    override fun toString(): String {
        return "Enumeration(id=$id, alias=$alias)"
    }

}
