package o

/**
 * Number of items in each folder of an item database, read from the items table and kept until
 * cleared.
 */
class ItemCounter(private val instance: Instance<*>) {

    private val counts = HashMap<Long, Int>()

    /** Starts with no counts kept. */
    fun setup() = clearAll()

    /** Items in folder [groupId]. */
    @Synchronized
    fun count(groupId: Long): Int {
        counts[groupId]?.let { return it }
        val count = instance.database.rawQuery(
            "SELECT COUNT(*) FROM " + instance.itemsTable() + " WHERE " + instance.parentColumn() + " = ?",
            arrayOf(groupId.toString())
        ).use { c -> if (c.moveToFirst()) c.getInt(0) else 0 }
        counts[groupId] = count
        return count
    }

    /** Drops the kept count of folder [groupId]; the next [count] reads it again. */
    @Synchronized
    fun clear(groupId: Long) {
        counts.remove(groupId)
    }

    @Synchronized
    fun clearAll() = counts.clear()

    fun close() = clearAll()
}
