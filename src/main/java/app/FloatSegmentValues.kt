package app

import o.Catalog2
import o.JsonArray
import o.NumberParser
import o.Pair2

/**
 * Storage key 123 is also used by clear, so change both together.
 */
class FloatSegmentValues(track: Catalog2) : SegmentValues<Any?>(track, 123, false) {

    override fun deserialize(ar: JsonArray) {
        for (o1 in ar) {
            // Each entry must be [start, end, value]. A null or non-array entry throws.
            val ar1 = o1!! as JsonArray
            // Loading goes through addValue, so it re-clamps and re-joins spans.
            addValue(NumberParser.toInt(ar1.get(0)), NumberParser.toInt(ar1.get(1)), NumberParser.toFloat(ar1.get(2)))
        }
    }

    override fun serialize(list: List<Pair2<SegmentValues<Any?>.Span,Any?>>): JsonArray {
        val ar = JsonArray()

        for (vz in list) {
            val ar1 = JsonArray()
            ar1.add(vz.first.start)
            ar1.add(vz.first.end)
            ar1.add(vz.second)
            ar.add(ar1)
        }

        return ar
    }

    companion object {

        fun clear(track: Catalog2) {
            track.remove(123)
        }
    }
}
