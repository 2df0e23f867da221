package o

/**
 * Item databases in shared places (see DatabaseFile.isShared): other programs may change their
 * files, so their folder counts are dropped when [changed] reports such a change.
 */
object SharedDbChanges {

    private val instances = LinkedHashSet<Instance<*>>()

    @JvmStatic
    @Synchronized
    fun register(instance: Instance<*>) {
        instances.add(instance)
    }

    @JvmStatic
    @Synchronized
    fun unregister(instance: Instance<*>) {
        instances.remove(instance)
    }

    /** The database with [sourceId] was changed from outside: its cached counts are dropped. */
    @JvmStatic
    @Synchronized
    fun changed(sourceId: Int) {
        instances.filter { it.sourceId == sourceId }.forEach { it.itemCounter.clearAll() }
    }
}
