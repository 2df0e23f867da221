/*
 * Keeps item ids paired with group ids in memory and persists them to one file per owner key. Two
 * parallel lists hold the pairs: itemIds[i] belongs to groupIds[i], and every read or change holds
 * the lock. load replaces the contents with long pairs read from the file, and save writes them
 * back. Writing happens only while the owner is available, the file can be resolved and the dirty
 * flag is set.
 */
package o

import java.io.File
import o.AppInfo
import app.Logger4

/**
 * Cache of item ids and their group ids, stored in a file per owner.
 */
open class VisibleItemsCache(
        owner: Owner<*>
) : BaseStore(owner) {
    
    // synchronization lock
    private val lock = Object()

    // items parameters
    private val itemIds = IdList()
    /**
     * Parallel to itemIds: both lists always change together at the same index, so their sizes
     * stay equal.
     */
    private val groupIds = IdList()

    /**
     * Starts true so the first save writes even without changes; every mutation and every load
     * sets it.
     */
    private var dirty = true

    /***************************************/
    /* Shared methods                      */
    /***************************************/

    open fun load() = loadItems()

    open fun save() = saveItems()

    /**
     * The save writes only when dirty is true.
     */
    open fun clear() {
        itemIds.clear()
        groupIds.clear()
        save()
    }

    /**
     * Walks backward so removeAt does not shift indexes not yet visited; e.g. groups [7,7,9] with
     * groupId 7: i=2 stays, i=1 and i=0 are removed, leaving [9].
     */
    open fun remove(groupId: Long) {
        synchronized(lock) {
            for (i in itemIds.size() - 1 downTo 0) {
                if (groupIds[i] == groupId) {
                    itemIds.removeAt(i)
                    groupIds.removeAt(i)
                    dirty = true
                }
            }
        }
    }

    /**
     * Builds a fresh list under the lock, so later changes to the cache don't alter the returned
     * result.
     */
    fun itemsFor(groupId: Long): IdList {
        val result: IdList
        synchronized(lock) {
            result = IdList()
            for (i in 0 until groupIds.size()) {
                if (groupIds[i] == groupId) {
                    result += itemIds[i]
                }
            }
        }
        return result
    }

    open fun countFor(groupId: Long): Int {
        var counter = 0
        synchronized(lock) {
            for (i in 0 until groupIds.size()) {
                if (groupIds[i] == groupId) {
                    counter++
                }
            }
        }
        return counter
    }

    /**
     * Matches the item id in any group.
     */
    fun contains(id: Long): Boolean {
        synchronized(lock) {
            return itemIds.indexOf(id) >= 0
        }
    }

    /**
     * Adding is skipped when the item already exists, even under another group, so its old group
     * stays; this method never creates duplicate item ids. Removal drops the first match found by
     * indexOf.
     */
    fun update(itemId: Long, groupId: Long, contains: Boolean) {
        synchronized(lock) {
            val index = itemIds.indexOf(itemId)
            if (contains) {
                if (index == -1) {
                    itemIds += itemId
                    groupIds += groupId
                    dirty = true
                }
            } else if (index >= 0) {
                itemIds.removeAt(index)
                groupIds.removeAt(index)
                dirty = true
            }
        }
    }

    /**
     * Clearing first means an unavailable owner or an unreadable or empty file leaves the cache
     * empty.
     */
    private fun loadItems() {
        // clear previous items
        itemIds.clear()
        groupIds.clear()

        // only if we can store data
        if (!owner.isAvailable()) {
            return
        }

        // obtain bytes from file
        var bytes: ByteArray? = null
        // fileFor returns null when the root directory can't be ensured.
        val f = fileFor(owner.key())
        if (f != null) {
            bytes = FileUtils.readBytes(f)
        }

        // prepare data
        if (bytes != null && bytes.isNotEmpty()) {
            try {
                val input = ProtoInput(bytes)
                dirty = true
                // The loop stops only when a read throws, normally at end of data; pairs appended
                // before then are kept. A trailing item id without its group id is dropped because
                // both reads happen before either append.
                while (true) {
                    val itemId = input.readLong()
                    val groupId = input.readLong()
                    itemIds += itemId
                    groupIds += groupId
                }
            } catch (ignore: Exception) {
                // end of data
            }
        } else {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(
                        null, LogFormatter.format(logger, null),
                        "loadVisibleItems(), unable to obtain file with data"
                )
            }
        }
    }

    private fun saveItems() {
        // save only if owner is available
        if (!owner.isAvailable()) {
            return
        }

        // get file
        val f = fileFor(owner.key())
        if (f != null && dirty) {
            try {
                // write to proto stream
                val output = ProtoOutput()
                synchronized(lock) {
                    // The item ids are copied, and groupIds is indexed with the same i while the
                    // lock is held, so the pairs written stay matched.
                    val itemsClone = IdList(itemIds)
                    for (i in 0 until itemsClone.size()) {
                        output.writeLong(itemsClone[i])
                        output.writeLong(groupIds[i])
                    }
                }

                // write data to cache
                FileUtils.writeBytes(output.toByteArray(), f, false)
            } catch (e: Exception) {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(e, LogFormatter.format(logger, null), "saveVisibleItems()")
                }
            }
        } else {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(
                        null, LogFormatter.format(logger, null),
                        "saveVisibleItems(), problem " +
                        "with count file or nothing new to save"
                )
            }
        }
    }


    /***************************************/
    /* Companion                           */
    /***************************************/

    companion object {

        const val FORMAT_VERSION = 8

        /**
         * Returns null if the root directory is unavailable; otherwise the file sits under
         * data/database in that directory, named by the key.
         */
        fun fileFor(key: String): File? {
            // get base directory
            val baseDir = AppInfo.ensureRootDir(AppContext.context()) ?: return null

            // prepare file
            return File(baseDir, "data/database/.mVisibleItems_" + key)
        }
    }
}
