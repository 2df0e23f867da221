/*
 * Keeps a list of recently used locations, loading it from a config file under the root directory
 * when constructed and writing it back through save. add skips null or invalid tracks and unknown
 * types, removes any older entry with the same name lying within 0.0001 distance, then appends the
 * new entry stamped with the current time. export sorts the stored list newest first, trims it to
 * 10 or 20 entries and maps each to a list entry that carries the item as data. add does not
 * persist by itself, while clear saves at once.
 */
package o

import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream
import app.Logger4
import o.SpinnerItem as ListEntry
import o.AppInfo as StorageRoot

/**
 * Handle list of recently used locations.
 */
class RecentlyUsedLocations {

    /**
     * File with data.
     */
    private val file: File = File(StorageRoot.rootDir, "data/config/get_location_recently_used.lb")

    /**
     * Inner list with items.
     */
    private val items: ArrayList<RecentLocationItem> = ArrayList()

    /**
     * Constructor.
     */
    init {
        // read file data
        val data = FileUtils2.readFile(file)
        // A missing or empty file leaves the list empty.
        if (data != null && data.isNotEmpty()) {
            try {
                // If reading throws, addAll never runs, so the list stays empty and the error is
                // only logged.
                items.addAll(ObjectReader(data).readList(RecentLocationItem::class.java))
            } catch (e: Exception) {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(e, LogFormatter.format(logger, null), "RecentlyUsedLocations()")
                }
            }
        }
    }

    /**
     * Clear items.
     */
    fun clear() {
        items.clear()
        save()
    }

    /**
     * Save complete list to disk.
     */
    fun save() {
        var dos: DataOutputStream? = null

        try {
            // init output stream
            dos = DataOutputStream(FileOutputStream(file))
            // write items
            SerializableBase.write(items, dos)
            // flush to file
            dos.flush()
        } catch (e: Exception) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, null), "destroy()")
            }

            // Any write failure deletes the file, so the next construction finds no data and
            // starts with an empty list.
            FileUtils2.deleteFile(file)
        } finally {
            // The stream stays null when opening the file failed, so only an opened stream is
            // closed, on success or failure.
            dos?.let { IoUtils.close(it) }
        }
    }

    fun add(type: Int, track: ProfileRecord?) {
        // check if location is valid or not
        if (track == null || !PointUtils.isValid(track.location())
                || !TrackValidator.isValidTrack(track)) {
            return
        }

        // check type
        if (!isKnownType(type)) {
            return
        }

        // create object
        val item = RecentLocationItem()
        item.time = System.currentTimeMillis()
        item.type = type
        item.track = track

        // remove old items
        for (i in items.size - 1 downTo 0) {
            // Walking backwards lets removeAt run without shifting the indexes still to be
            // visited.
            val item2 = items[i]
            val dist = PointUtils.distance(
                item2.track!!.location(),
                item.track!!.location()
            )
            // A match needs both the same name and a distance below 0.0001, so re-adding a place
            // moves it to the end with a fresh time.
            if (item2.track!!.name() == item.track!!.name() && dist < 0.0001) {
                items.removeAt(i)
            }
        }

        // add new item
        items.add(item)
    }

    /**
     * Export list of recently used locations to list.
     *
     * @return list of loaded recently used locations
     */
    fun export(): List<ListEntry> {
        // sort items by time
        items.sortWith(Comparator { o1, o2 -> compareByTime(o1, o2) })

        // limit max size
        val maxSize = if (`access$300`.write() <= 1) {
            10
        } else {
            20
        }
        // The list is already newest first, so this drops the oldest entries; with 25 items and a
        // limit of 10, indexes 24 down to 10 go. It trims the stored list too, so a later save
        // writes the trimmed list.
        for (i in items.size - 1 downTo maxSize) {
            items.removeAt(i)
        }

        // process items
        val result = mutableListOf<ListEntry>()
        // The entry id is the item's position in the sorted list.
        for (i in items.indices) {
            items[i].let { item ->
                result.add(ListEntry(i).apply {
                    name = item.track!!.name()
                    title = DisplayFormatter.formatTime(item.time)
                    icon = Location.getSourceIcon(item.type.toLong())
                    data = item
                })
            }
        }

        // return final result
        return result
    }

    private fun compareByTime(o1: RecentLocationItem, o2: RecentLocationItem): Int {
        return when {
            // The larger time sorts first, giving newest-first order.
            o1.time < o2.time -> 1
            o1.time > o2.time -> -1
            else -> 0
        }
    }

    private fun isKnownType(type: Int): Boolean {
        return when (type) {
            10106, 10107, 10111, 10113, 10101, 10102, 10103 -> true
            else -> false
        }
    }
}
