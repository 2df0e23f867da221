package o

import java.util.TreeMap

/**
 * Places of pages over time: the point (packed as [PackedPoint]) a page takes from a time on, so
 * that a view can be laid at the page in effect at a given time.
 */
object Pages {

    private val pages = TreeMap<Long, Long>()

    /** From [time] on (ms), the page is at the packed point [point]. */
    @Synchronized
    fun setPage(time: Long, point: Long) {
        pages[time] = point
    }

    /** Packed point of the page in effect at [time]: the last one set at or before it, else the origin. */
    @Synchronized
    fun pageAt(time: Long): Long = pages.floorEntry(time)?.value ?: PackedPoint.of(0f, 0f)
}
