package app

/**
 * Listeners that refresh the map content.
 */
object MapManager {

    private val listeners = ArrayList<Runnable>()

    @Synchronized
    fun addListener(listener: Runnable) {
        listeners.add(listener)
    }

    @Synchronized
    fun removeListener(listener: Runnable) {
        listeners.remove(listener)
    }

    /**
     * Ask all listeners to refresh.
     */
    fun refresh() {
        val copy = synchronized(this) { ArrayList(listeners) }
        copy.forEach { it.run() }
    }
}
