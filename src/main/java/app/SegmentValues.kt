package app
import o.Catalog2
import o.JsonArray
import o.JsonParser2
import o.LogCategory
import o.LogFormatter
import o.LogLevel
import o.Pair2
import o.TrackUtils

/**
 * Holds value spans over track positions, saved as JSON under the storage key index. Spans are
 * kept in insertion order.
 */
abstract class SegmentValues<T>(val track: Catalog2, private val index: Int, private val flag: Boolean) {
    /**
     * Must stay declared above init, since deserialize calls addValue during construction.
     */
    private val items = ArrayList<Pair2<Span,T>>()

    val size: Int
        get() {
            return items.size
        }

    val entries: List<Pair2<Span,T>>
        get() {
            return items
        }

    /**
     * A missing or unparseable entry leaves the list empty. Subclass properties are not yet
     * initialized when deserialize runs.
     */
    init {
        val s = track.read(index)
        if (s != null) {
            val ar = JsonParser2.parseArray(s)
            if (ar != null) {
                deserialize(ar)
            }
        }
    }

    abstract fun deserialize(ar: JsonArray)

    fun addValue(i: Int, i1: Int, o1: T) {
        var newIndex = i
        var newIndex2 = i1
        // Only both ends negative is rejected. One negative end is clamped to 0, so with 10 points
        // addValue(-3, 4) stores 0..4.
        if (newIndex < 0 && newIndex2 < 0) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logger, null), "addValue($newIndex, $newIndex2, $o1), indexes too low")
            }
            return
        }
        val i2 = track.count() - 1
        if (newIndex > i2) {
            if (newIndex2 > i2) {
                val e = Exception()
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(e, LogFormatter.format(logger, null), "addValue($newIndex, $newIndex2, $o1), indexes too high, max: $i2")
                }
                return
            }
        }
        newIndex = RangeUtils.clamp(i, 0, i2)
        newIndex2 = RangeUtils.clamp(i1, 0, i2)
        // Newest first, so an equal value ending at the new start is extended. For example, 0..4
        // then 4..7 gives 0..7.
        val iterator = items.listIterator(items.size)
        var o2: Pair2<Span, T>? = null
        while (iterator.hasPrevious()) {
            val o4 = iterator.previous()
            if (o4.first.end == newIndex) {
                if (o4.second == o1) {
                    // Join values.
                    o2 = o4
                    break
                }
            }
        }

        val vz = o2
        if (vz != null) {
            items.remove(vz)
            items.add(Pair2(Span(vz.first.start, newIndex2), o1))
        } else {
            items.add(Pair2(Span(newIndex, newIndex2), o1))
        }
    }

    fun save() {
        // An empty list deletes the key rather than storing an empty array.
        if (items.isNotEmpty()) {
            track.write(index, this.serialize(items).toJsonString())
        } else {
            track.remove(index)
        }
    }

    abstract fun serialize(list: List<Pair2<Span,T>>): JsonArray

    /**
     * Shifted spans go through addValue, so they are clamped, dropped or joined there.
     */
    fun copyTo(selected: SegmentValues<T>, i: Int) {
        for (vz in items) {
            selected.addValue(vz.first.start + i, vz.first.end + i, vz.second)
        }
    }

    inner class Span(val start: Int, val end: Int) {

        private val startValue = lazy { PointMath.valueAt(track, start) }

        private val lengthValue = lazy { TrackUtils.computeLength(track, start, end) }
    }
}
