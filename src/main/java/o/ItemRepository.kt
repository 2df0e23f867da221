package o

/**
 * A stored item, by its ID and name.
 */
class StoredItem(val id: Long, val name: String)

/**
 * Stored items (the tracks of the tracks database) by ID.
 */
class ItemRepository {

    /** The item with [id], `null` when none is stored. */
    fun findById(id: Long): StoredItem? =
        TrackDatabases.DATABASE.getRecorder().find(id, false)?.let { StoredItem(it.id, it.name) }

    companion object {
        private val instance = ItemRepository()

        fun getInstance(): ItemRepository = instance
    }
}
