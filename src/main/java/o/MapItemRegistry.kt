package o

/**
 * Items that tasks from other apps put on the main map under their own keys: they are items of
 * the main map's [MapItemManager].
 */
object MapItemRegistry {

    fun put(key: String, item: MapItemLayer) {
        itemManagerOf(AppContext.mapContent()).addItem(key, item)
    }

    fun remove(key: String) {
        itemManagerOf(AppContext.mapContent()).removeKey(key)
    }

    /** The point of ID [id] among the points shown on the main map, null if none is. */
    @JvmStatic
    fun findTrack(id: Long): Track? = itemManagerOf(AppContext.mapContent()).itemsWithChildren()
        .filterIsInstance<ClusterOverlay>().firstNotNullOfOrNull { it.trackById(id) }
}
