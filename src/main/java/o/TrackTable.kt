/*
 * Wraps track lists keyed by Long. The result counts as ok only when the table is non-empty.
 */
package o

import java.util.Hashtable

class TrackTable(
    val points: Hashtable<Long, List<Track>>
) : ContentProviderResult() {

    override fun isOk(): Boolean {
        return points.size > 0
    }

    override fun write(): ResultExtras {
        val extras = ResultExtras()
        // Adds one count per key, taken from that key's list size, before the flag is set.
        for (l in points.keys) {
            val trackList = points[l]!!
            extras.putCount(trackList.size)
        }
        extras.setFlag(true)
        return extras
    }
}
