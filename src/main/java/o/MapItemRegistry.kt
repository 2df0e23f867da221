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
}
