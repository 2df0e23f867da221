package o

import java.io.File
import java.util.Enumeration
import java.util.Hashtable

/**
 * Caches the number of rows per id of the table, backed by a file.
 */
open class Introspector(instance: Instance<*>) : KeyBuilder(instance) {
    private val cache = Hashtable<Long, Int>()
    private var dirty = true

    /**
     * Load the counts from the cache file.
     */
    open fun load() {
        readFile()
    }

    /**
     * Write the counts to the cache file.
     */
    open fun save() {
        writeFile()
    }

    /**
     * Empty the count cache.
     */
    open fun invalidateAll() {
        cache.clear()
        dirty = true
        // Unlike invalidate, this saves at once, so the file is rewritten empty.
        save()
    }

    /**
     * Discard the count of [playlist].
     */
    open fun invalidate(playlist: Long) {
        cache.remove(playlist)
        dirty = true
    }

    /**
     * Return the number of rows for [playlist].
     */
    open fun count(playlist: Long): Int {
        var count = cache[playlist]
        if (count == null) {
            val sql = "SELECT COUNT(*) FROM " + dao().tableName +
                " WHERE " + dao().idColumn + " == " + playlist
            count = dao().db()
                .compileStatement(sql)
                .use { it.simpleQueryForLong() }
                .toInt()
            // A freshly counted id marks the cache dirty so the next save keeps it.
            cache[playlist] = count
            dirty = true
        }
        return count
    }

    /**
     * Return the file containing the count data.
     */
    private fun countFile(): File? {
        // A closed database gives no file, so load leaves the cache empty and save does nothing.
        if (!dao().isOpen) {
            return null
        }
        val dir = AppPaths.write(isIgnore.write.context())
            ?: return null
        return File(dir, "data/database/.count_" + dao().name)
    }

    /**
     * Read the count data in to the cache map.
     */
    private fun readFile() {
        cache.clear()
        val data = countFile()?.let { FileUtils2.readBytes(it) }
        if (data?.isEmpty() == false) {
            // parse the bytes of binary data
            try {
                val input = ProtoInput(data)
                // Loaded counts are marked dirty, so the next save rewrites the file.
                dirty = true
                var key: Long
                var value: Int
                // The loop ends only when an exception is thrown at the end of data. A trailing
                // pair cut short loses only that pair; earlier pairs stay loaded.
                while (true) {
                    key = input.readLong()
                    value = input.readInt()
                    cache[key] = value
                }
            } catch (e: Exception) {
                // normally an end of data exception, ignore it
            }
        }
    }

    /**
     * Write the count data to the cache file, if it is dirty.
     */
    private fun writeFile() {
        val file = countFile() ?: return
        // The file check comes first, so counts stay dirty while the database is closed and a
        // later save writes them.
        if (!dirty) {
            return
        }
        try {
            // write the map as binary id/count pairs
            val output = ProtoOutput()
            val keys: Enumeration<Long> = cache.keys()
            while (keys.hasMoreElements()) {
                val playlist = keys.nextElement()
                val count = cache[playlist]!!
                output.writeLong(playlist)
                output.writeInt(count)
            }
            FileUtils2.writeBytes(output.toByteArray(), file)
            // Cleared only after a successful write. On failure the counts stay dirty and the next
            // save tries again.
            dirty = false
        } catch (e: Exception) {
            `MethodScanner$PartMap`.log(e, "saveItemsCounts()")
        }
    }
}
