package o

/**
 * Simple implementation of filter.
 */
class FilterRecord : SerializableBase {

    /**
     * Listing argument tied to filter.
     */
    var category: ListingKind = ListingKind.PURCHASE
        private set

    /**
     * Beginning of period.
     */
    var begin: Long = -1
        private set

    /**
     * End of period.
     */
    var end: Long = -1
        private set

    /**
     * Unique key of filter.
     */
    var key: String = ""
        private set

    /**
     * Saving index for default filter and more.
     */
    var index: Int = 0
        /**
         * Zero together with begin/end of -1 leaves a freshly built record invalid until it is
         * filled.
         */
        private set

    /**
     * Check if record is valid.
     */
    val isValid: Boolean
        get() = begin > 0 && end > 0 && index > 0

    /**
     * Simple constructor.
     */
    constructor() : super()

    /**
     * Main constructor.
     * @param category listing category of filter
     * @param period period of date selection
     * @param index index for default filter
     * @param name optional
     */
    constructor(
        category: ListingKind,
        period: StreamReader,
        index: Int = 1,
        name: String = ""
    ) : this() {

        this.category = category
        this.begin = period.begin
        this.end = period.end

        // set unique name key
        if (!ValidationUtils.isNotEmpty(name)) {
            this.key = ""
        } else {
            // The timestamp suffix gives two filters with the same name different keys.
            this.key = "$name|${System.currentTimeMillis()}"
        }
        this.index = index
    }

    /**
     * Get real version of object.
     */
    override fun getVersion(): Int {
        // Version 2 means readObject expects both the category and the long begin/end values.
        return 2
    }

    /**
     * Deserialize data from given reader.
     * @param version version of object
     * @param r reader used for reading
     */
    override fun readObject(version: Int, r: ObjectReader) {
        // read period
        if (r.readBoolean()) {
            // The legacy period is read only when its flag is true. writeObject always writes
            // false.
            val period = Provider()
            period.read(r)
            begin = period.read().begin
            end = period.end
        }
        key = r.readString()
        index = r.readInt()

        // Version 0 data has no category, so it keeps the PURCHASE default.
        if (version > 0) {
            // category was added in version 1
            category = ListingKind.values()[r.readInt()]
        }
        // From version 2 on, these values replace any period taken from the legacy block.
        if (version >= 2) {
            // read real period
            begin = r.readLong()
            end = r.readLong()
        }
    }

    /**
     * Serialize data to saver.
     * @param v saver used for storing
     */
    override fun writeObject(v: ObjectWriter) {
        // legacy period is not written
        v.writeBoolean(false)

        // This order must match readObject: flag, key, index, category, begin, end.
        v.writeString(key)
        v.writeInt(index)
        // The ordinal is stored, so reordering ListingKind changes what saved records decode to.
        v.writeInt(category.ordinal)

        // write real period
        v.writeLong(begin)
        v.writeLong(end)
    }
}
