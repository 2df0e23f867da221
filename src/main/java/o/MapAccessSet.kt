/*
 * Groups MapAccess entries under an integer id; the two-argument constructor wraps one APP-scoped
 * entry.
 */
package o

class MapAccessSet(val id: Int, vararg val accesses: MapAccess) {
    constructor(itemMapId: Int, itemStoreId: Long)
            : this(itemMapId, MapAccess(itemStoreId, MapDataScope.APP))
}
