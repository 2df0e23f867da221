package o

/**
 * Holds two store ids, chosen between by idFor, plus a data scope; as a data class, equality
 * compares all three fields.
 */
data class MapAccess(val itemStoreId: Long, val itemStoreIdDev: Long, val mode: MapDataScope) {
    /**
     * Shortcut for MapAccess having same Id for both debug and release variant.
     */
    constructor(itemStoreId: Long, mode: MapDataScope) :
            this(itemStoreId, itemStoreId, mode)

    /**
     * Gets ID of map source.
     * @param debug Tells whether ID for debug or release build should be returned.
     * @return ID of desired version of map source.
     */
    fun idFor(debug: Boolean): Long = if (debug) itemStoreIdDev else itemStoreId
}
