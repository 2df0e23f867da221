package o

/**
 * Map items of the project's layers that the main map shows, by the key of their layer
 * ([Layer.getMapItemsKey]).
 */
object LayerMapItems {

    private val items = LinkedHashMap<String, Any>()

    /** Shows [item] on the map under [key], in place of an item already there. */
    @JvmStatic
    fun addItem(key: String, item: Any) {
        synchronized(items) { items[key] = item }
        MapContent.instance.invalidate()
    }

    /** Takes the item of [key] off the map. */
    @JvmStatic
    fun removeItem(key: String) {
        val removed = synchronized(items) { items.remove(key) }
        if (removed != null) {
            MapContent.instance.invalidate()
        }
    }

    @JvmStatic
    fun getItem(key: String): Any? = synchronized(items) { items[key] }

    /**
     * True if the item of [key] is on the map and drawn: an item that can be switched off
     * ([FillCheck]) only while it is on.
     */
    @JvmStatic
    fun isVisible(key: String): Boolean {
        val item = getItem(key) ?: return false
        return (item as? FillCheck)?.isEnabled() ?: true
    }

    @JvmStatic
    val instance: LayerMapItems
        get() = this

    /** Items on the map, in the order they were added. */
    @JvmStatic
    fun getItems(): List<Any> = synchronized(items) { ArrayList(items.values) }

    /** Takes every item off the map. */
    @JvmStatic
    fun clear() {
        synchronized(items) { items.clear() }
    }
}
