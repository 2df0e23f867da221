/*
 * Keeps a list of valued spans over a track's point indexes, stored as JSON in one numbered track
 * slot. Construction parses the slot and passes it to the subclass's deserialize, which feeds
 * spans through addValue. save writes serialize's output back, or removes the slot when the list
 * is empty.
 */
package app
import o.TrackRecord
import o.JsonArray
import o.JsonParser
import o.LogCategory
import o.LogFormatter
import o.LogLevel
import o.TrackUtils

abstract class SegmentValues<T>(val track: TrackRecord, private val index: Int, private val flag: Boolean) {
    private val items = ArrayList<Pair<Span,T>>()

    val size: Int
        get() {
            return items.size
        }

    val entries: List<Pair<Span,T>>
        get() {
            return items
        }

    /**
     * Runs before subclass property initializers, so deserialize must not rely on them; a null
     * read or null parse leaves the list empty.
     */
    init {
        val s = track.read(index)
        if (s != null) {
            val ar = JsonParser.parseArray(s)
            if (ar != null) {
                deserialize(ar)
            }
        }
    }

    abstract fun deserialize(ar: JsonArray)

    fun addValue(startIndex: Int, endIndex: Int, value: T) {
        var start = startIndex
        var end = endIndex
        // Rejected only when both indexes are negative; a single negative one is clamped to 0
        // below.
        if (start < 0 && end < 0) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logger, null), "addValue($start, $end, $value), indexes too low")
            }
            return
        }
        val lastIndex = track.count() - 1
        // Rejected only when both exceed the last index: with 10 points, (12, 15) is dropped but
        // (8, 15) becomes (8, 9).
        if (start > lastIndex) {
            if (end > lastIndex) {
                val e = Exception()
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(e, LogFormatter.format(logger, null), "addValue($start, $end, $value), indexes too high, max: $lastIndex")
                }
                return
            }
        }
        start = RangeUtils.clamp(startIndex, 0, lastIndex)
        end = RangeUtils.clamp(endIndex, 0, lastIndex)
        // Searches newest first: span (2,5)=x followed by addValue(5,8,x) gives one span (2,8)=x,
        // moved to the list's end.
        val iterator = items.listIterator(items.size)
        var joinable: Pair<Span, T>? = null
        while (iterator.hasPrevious()) {
            val entry = iterator.previous()
            if (entry.first.end == start) {
                if (entry.second == value) {
                    // Join values.
                    joinable = entry
                    break
                }
            }
        }

        val joined = joinable
        if (joined != null) {
            items.remove(joined)
            items.add(Pair(Span(joined.first.start, end), value))
        } else {
            items.add(Pair(Span(start, end), value))
        }
    }

    fun save() {
        if (items.isNotEmpty()) {
            track.write(index, this.serialize(items).toJsonString())
        } else {
            track.remove(index)
        }
    }

    abstract fun serialize(list: List<Pair<Span,T>>): JsonArray

    fun copyTo(selected: SegmentValues<T>, offset: Int) {
        for (entry in items) {
            // Goes through the target's addValue, so its clamping, rejection and joining apply.
            selected.addValue(entry.first.start + offset, entry.first.end + offset, entry.second)
        }
    }

    inner class Span(val start: Int, val end: Int) {

        private val startValue = lazy { PointMath.valueAt(track, start) }

        private val lengthValue = lazy { TrackUtils.computeLength(track, start, end) }
    }
}
