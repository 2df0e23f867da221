/*
 * Turns a keyed catalog of events into a JSON array of rows and back, storing each event by its
 * integer code.
 */
package o

public class CatalogActive124(d: TrackRecord) : KeyedCatalog<CatalogEvent>(d, 124, false) {
    override fun save(list: List<Pair<KeyedCatalog<CatalogEvent>.Key, CatalogEvent>>): JsonArray {
        val array = JsonArray()
        for (entry in list) {
            val row = JsonArray()
            row.add(entry.first().primary())
            row.add(entry.first().secondary())
            row.add(entry.second().code())
            array.add(row)
        }
        return array
    }

    // Each row holds [primary key, secondary key, event code].
    override fun load(array: JsonArray) {
        for (item in array) {
            val row = item as JsonArray
            // The casts need every cell to be an Int, and eventFor decides which event the stored
            // code becomes.
            put(row[0] as Int, row[1] as Int, EventCodes.eventFor(row[2] as Int))
        }
    }

    public companion object EventCodes {
        public fun eventFor(code: Int): CatalogEvent {
            // Scans all events and returns the first whose code matches; a code that no event
            // carries gives UNDEFINED.
            return CatalogEvent.values().find { it.code() == code } ?: CatalogEvent.UNDEFINED
        }

        public fun send(d: TrackRecord) {
            d.sendEvent(125)
        }
    }
}
