/*
 * Keeps an EntryType for each pair of int ids and converts the map to and from a JSON array of
 * [firstId, secondId, typeId] rows. toJson writes the columns in the same order that fromJson
 * reads them.
 */
package app

/**
 * Entry types stored under a pair of ids, serialized as JSON array.
 */
class EntryTypeMap(d: TrackRecord): PairValueMap<EntryType>(d, 125, false) {
    companion object {

        /**
         * An id that no constant carries maps to UNDEFINED rather than failing.
         */
        fun fromId(id: Int): EntryType {
            val values = EntryType.values()
            return values.firstOrNull { value -> value.id == id } ?: EntryType.UNDEFINED
        }

        fun setup(d: TrackRecord) = d.reset(125)

    }

    override fun fromJson(ar: JsonArray) {
        for (element in ar) {
            val row = element as JsonArray
            put(row[0] as Int, row[1] as Int, fromId(row[2] as Int))
        }
    }

    override fun toJson(list: List<Pair<PairValueMap<EntryType>.Key,
            out EntryType>>): JsonArray {
        val ar = JsonArray()
        for (pair in list) {
            val row = JsonArray()
            row.add(pair.first.firstId)
            row.add(pair.first.secondId)
            row.add(pair.second.id)
            ar.add(row)
        }
        return ar
    }
}
