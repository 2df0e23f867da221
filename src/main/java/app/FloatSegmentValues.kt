/*
 * Holds float values per span of a track in slot 123, each span stored as a JSON array of start,
 * end and value.
 */
package app

import o.TrackRecord
import o.JsonArray
import o.NumberParser

class FloatSegmentValues(track: TrackRecord) : SegmentValues<Any?>(track, 123, false) {

    override fun deserialize(ar: JsonArray) {
        for (element in ar) {
            // A null element fails the non-null assertion, and a non-array element fails the cast.
            val fields = element!! as JsonArray
            addValue(NumberParser.toInt(fields.get(0)), NumberParser.toInt(fields.get(1)), NumberParser.toFloat(fields.get(2)))
        }
    }

    override fun serialize(list: List<Pair<SegmentValues<Any?>.Span,Any?>>): JsonArray {
        val ar = JsonArray()

        for (entry in list) {
            val fields = JsonArray()
            fields.add(entry.first.start)
            fields.add(entry.first.end)
            fields.add(entry.second)
            ar.add(fields)
        }

        return ar
    }

    companion object {

        fun clear(track: TrackRecord) {
            // Drops the stored slot from the track without building an instance.
            track.remove(123)
        }
    }
}
