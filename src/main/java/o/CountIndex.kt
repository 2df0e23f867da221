package o

/**
 * Number of items of each folder that are loaded (shown), counted over the folder's items with
 * Instance.isLoaded and kept until rebuilt.
 */
class CountIndex(private val instance: Instance<*>) {

    private val loaded = HashMap<Long, Int>()

    /** Starts with no counts kept. */
    @Synchronized
    fun setup() = loaded.clear()

    /** Loaded items of folder [groupId]. */
    @Synchronized
    fun actualCount(groupId: Long): Int = loaded[groupId] ?: rebuild(groupId)

    /** Counts the loaded items of folder [groupId] again. */
    @Synchronized
    fun rebuild(groupId: Long): Int {
        var count = 0
        instance.database.query(
            instance.itemsTable(), arrayOf(instance.idColumn()),
            instance.parentColumn() + " = ?", arrayOf(groupId.toString()), null, null, null
        ).use { c ->
            while (c.moveToNext()) {
                if (instance.isLoaded(c.getLong(0))) count++
            }
        }
        loaded[groupId] = count
        return count
    }

    @Synchronized
    fun close() = loaded.clear()
}
