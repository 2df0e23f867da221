/*
 * Tracks how often and when maps were last used, with online maps keyed by integer id and local
 * maps keyed by normalized file path. Stored stats are loaded once when the object is first used
 * and written back only by saveStats. Selection callbacks create an entry or update an existing
 * one. The query methods copy the entries into new lists and sort them by recency or by usage.
 * writeObject writes the online block and then the local block, each preceded by its count, and
 * readObject must read them back in that same order.
 */
package o

import android.content.Context
import android.util.SparseArray
import java.io.File
import app.Logger4

object MapUsageCounter : Element() {

    // local variables
    private val onlineStats = SparseArray<OnlineMapStats>()
    private val localStats = HashMap<String, LocalMapStats>()

    /**
     * Load stored stats.
     */
    init {
        try {
            val file = getStatsFile(AppContext.get())
            // A missing or empty file leaves both tables empty, and a read error is logged instead
            // of thrown.
            if (file != null && file.exists() && file.length() > 0L) {
                read(ByteReader(FileUtils2.readBytes(file)))
            }
        } catch (e: java.lang.Exception) {
            MapLog.logException(e, "MapUsageCounter()")
        }
    }

    fun saveStats() {
        getStatsFile(AppContext.get())?.also { file ->
            if (!FileUtils2.writeBytes(getAsBytes() ?: ByteArray(0), file)) {
                FileUtils2.deleteFile(file)
            }
        }
    }

    private fun getStatsFile(context: Context): File? {
        // This always returns a file path, even though the return type allows null.
        val f = MapPrefs.rootDir()
        return File(f, "data/config/map_usage_counter.lb")
    }

    /**
     * Block of interface to be used outside of this class (properly encapsulated for easy use).
     */

    /**
     * Sorted list of used maps, starting with the most recently used at the front.
     * @return sorted list of used maps
     */
    fun getOnlineStatsByLastUsed(): List<OnlineMapStats> {
        return sortedByLastUsed(onlineList())
    }

    fun getLocalStatsByLastUsed(): List<LocalMapStats> {
        return sortedByLastUsed(localList())
    }

    /**
     * Sorted list of used maps, starting with the least used at the front.
     * @return sorted list of used maps
     */
    fun getOnlineStatsByUsage(): List<OnlineMapStats> {
        return sortedByUsage(onlineList())
    }

    /**
     * SparseArray indices run in ascending key order, so the new list holds the online maps in
     * ascending id order.
     */
    private fun onlineList(): MutableList<OnlineMapStats> {
        val list = ArrayList<OnlineMapStats>()
        val size: Int = onlineStats.size()
        var i = 0
        while (i < size) {
            list.add(onlineStats.valueAt(i))
            i++
        }
        return list
    }

    private fun localList(): List<LocalMapStats> {
        return localStats.values.toList()
    }

    /**
     * Update usage stats when a new map is selected.
     *
     * @param idMap ID of just selected map
     */
    fun onOnlineMapSelected(idMap: Int, record2: Boolean, countUsage: Boolean) {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "onOnlineMapSelected($idMap, $record2, $countUsage)")
        }

        // When record2 is false the call is only logged and no stats change.
        if (!record2) return

        // A new entry starts with count 1 whatever countUsage is. An existing entry gets +1 only
        // when countUsage is true, but its lastUsed is always refreshed.
        val stats0 = onlineStats.get(idMap)
        if (stats0 == null) {
            onlineStats.put(idMap, OnlineMapStats(idMap, 1, System.currentTimeMillis()))
        } else {
            updateStats(stats0, countUsage)
        }
    }

    fun getAllStats(): List<Stats> {
        val result = ArrayList<Stats>().apply {
            addAll(getOnlineStatsByLastUsed())
            addAll(getLocalStatsByLastUsed())
        }
        // sortedWith is stable, so entries with equal lastUsed keep online-before-local order.
        // Otherwise the result is simply newest first across both kinds.
        return result.sortedWith(LastUsedOrder())
    }

    fun getLocalStat(path: String): LocalMapStats? {
        return localStats.get(FileUtils.normalizePath(path))
    }

    fun onLocalMapSelected(path: String, record2: Boolean, countUsage: Boolean) {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "onLocalMapSelected($path, $record2, $countUsage)")
        }

        if (!record2) return

        // Normalizing the key makes different spellings of the same path share one entry, while
        // the stats keep the path as it was given on the first selection.
        val key = FileUtils.normalizePath(path)
        val stats0 = localStats.get(key)
        if (stats0 == null) {
            localStats.put(key, LocalMapStats(path, 1, System.currentTimeMillis()))
        } else {
            updateStats(stats0, countUsage)
        }
    }

    private fun updateStats(stats: Stats, countUsage: Boolean) {
        if (countUsage) stats.count += 1

        stats.lastUsed = System.currentTimeMillis()
    }

    /**
     * Returns the stats of the first file, in source.files() order, that has local stats. This is
     * not necessarily the most recently used one.
     */
    fun findFirstStats(source: MapSources.Source?): Stats? {
        if (source == null) {
            return null
        }

        // find first usage of maps from source
        for (sourcePath in source.files()
            .map { it.absolutePath }
        ) {
            // check if map has stats
            getLocalStat(sourcePath)?.let {
                return it
            }
        }

        // stats not found
        return null
    }

    /**
     * Block of internal functions.
     */

    fun <T : Stats> sortedByLastUsed(list: List<T>): List<T> {
        return list.sortedWith(LastUsedSort())
    }

    private fun <T : Stats> sortedByUsage(list: List<T>): List<T> {
        return list.sortedWith(Comparator<Stats>(UsageOrder))
    }

    /**
     * Basic implemented functions needed for usage of [Element].
     */

    override fun getVersion(): Int {
        return 0
    }

    /**
     * The version is ignored. Local keys are normalized again on load, so stored paths match
     * lookups made through getLocalStat.
     */
    override fun readObject(version: Int, r: ByteReader) {
        // online
        var count = r.readInt()
        var id: Int
        var count0: Int
        var lastUsed: Long
        repeat(count) {
            id = r.readInt()
            count0 = r.readInt()
            lastUsed = r.readLong()
            onlineStats.put(id, OnlineMapStats(id, count0, lastUsed))
        }

        // local
        count = r.readInt()
        var filepath: String
        repeat(count) {
            filepath = r.readString()
            count0 = r.readInt()
            lastUsed = r.readLong()
            localStats.put(
                FileUtils.normalizePath(filepath), LocalMapStats(filepath, count0, lastUsed)
            )
        }
    }

    override fun writeObject(w: ByteWriter) {
        val online: MutableList<OnlineMapStats> = onlineList()
        w.writeInt(online.size)
        for (stats in online) {
            w.writeInt(stats.mapId)
            w.writeInt(stats.count)
            w.writeLong(stats.lastUsed)
        }

        val local: List<LocalMapStats> = localList()
        w.writeInt(local.size)
        for (stats in local) {
            w.writeString(stats.filepath)
            w.writeInt(stats.count)
            w.writeLong(stats.lastUsed)
        }
    }

    /**
     * Block of internal classes.
     */

    /**
     * Basic stats class.
     */
    open class Stats(var count: Int, var lastUsed: Long) {
        fun getLastUse(): Long = lastUsed
    }

    fun get(path: String): LocalMapStats? = getLocalStat(path)

    class OnlineMapStats(
        val mapId: Int, count: Int, lastUsed: Long
    ) : Stats(count, lastUsed) {

        override fun toString(): String {
            return "OnlineMapStats [mapId: $mapId, count: $count, lastUsed: $lastUsed]"
        }
    }

    class LocalMapStats(
        val filepath: String, count: Int, lastUsed: Long
    ) : Stats(count, lastUsed) {

        override fun toString(): String {
            return "LocalMapStats [filepath: $filepath, count: $count, lastUsed: $lastUsed]"
        }
    }

    /**
     * Sorter for usages.
     */
    private object UsageOrder : (Stats, Stats) -> Int {

        /**
         * Lower count sorts first, and on equal counts the more recent entry sorts first. Example:
         * counts 2 and 5 put the 2 first. With both counts at 3 and lastUsed 100 vs 200, the entry
         * at 200 comes first.
         */
        override fun invoke(o1: Stats, o2: Stats): Int {
            val comparator = when {
                o1.count < o2.count -> -1
                o1.count > o2.count -> 1
                o1.lastUsed < o2.lastUsed -> 1
                o1.lastUsed > o2.lastUsed -> -1
                else -> 0
            }
            return comparator
        }
    }

    class LastUsedOrder : Comparator<Stats> {

        /**
         * The arguments are swapped so that larger timestamps come first. For o1 at 100 and o2 at
         * 200, compareValues(200, 100) is positive, so o2 sorts ahead.
         */
        override fun compare(o1: Stats, o2: Stats): Int {
            return compareValues(
                o2.lastUsed,
                o1.lastUsed
            )
        }
    }

    /**
     * This orders entries the same way as LastUsedOrder, newest first; it is the comparator that
     * sortedByLastUsed uses.
     */
    class LastUsedSort : Comparator<Stats> {

        override fun compare(o1: Stats, o2: Stats): Int {
            return compareValues(o2.lastUsed, o1.lastUsed)
        }
    }
}
