package o

import android.graphics.Bitmap
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Views of a geocache's data in the map popup of its point.
 */
object GeocacheHelper {

    /** Largest container size code. */
    private const val MAX_SIZE = 5

    /**
     * Fill [container] with one row per log of [data], at most [maxRows] rows.
     */
    fun fillLogs(container: LinearLayout, data: EventData, maxRows: Int) {
        container.removeAllViews()
        for (log in data.logs.take(maxRows)) {
            val row = TextView(container.context)
            row.text = log.toString()
            row.maxLines = 1
            container.addView(row)
        }
    }

    /** Picture of a container size code: as many dots filled as the size. */
    fun getSizeIcon(container: Int): Bitmap = RatingIcons.dots(container.toFloat(), MAX_SIZE)

    /** A point of the geocache [cache]'s waypoint [wpt]: its name and place; its parent is the cache. */
    fun createPoint(cache: ProfileRecord, wpt: EventBuilder): ProfileRecord {
        val point = ProfileRecord(wpt.name, Location2(wpt.location))
        point.parent = cache
        return point
    }

    // key of the map item of waypoint [index] of the geocache of point [cacheId]
    private fun waypointKey(cacheId: Long, index: Int) = "MAP_ITEM_GC_WAYPOINT_${cacheId}_$index"

    /** Number of the waypoints of geocache [cache] shown on the map. */
    fun getVisibleCount(cache: ProfileRecord): Int {
        val count = cache.gcData?.waypoints?.size ?: 0
        return (0 until count).count { LayerMapItems.getItem(waypointKey(cache.id, it)) != null }
    }

    /**
     * Shows the waypoints of geocache [cache] on the map, as points ([createPoint]); with
     * [centerMap] the map is centred on the first; with [refresh] the map is redrawn.
     */
    fun showWaypoints(cache: ProfileRecord, centerMap: Boolean, refresh: Boolean) {
        val wpts = cache.gcData?.waypoints?.filterIsInstance<EventBuilder>() ?: return
        wpts.forEachIndexed { i, wpt -> LayerMapItems.addItem(waypointKey(cache.id, i), createPoint(cache, wpt)) }
        if (centerMap && wpts.isNotEmpty()) {
            MapContent.instance.setCenter(Location2(wpts[0].location))
        }
        if (refresh) {
            MapContent.instance.refresh()
        }
    }

    /** Takes the waypoints of the geocache of point [cacheId] off the map; with [refresh] the map is redrawn. */
    fun hideWaypoints(cacheId: Long, refresh: Boolean) {
        var i = 0
        while (LayerMapItems.getItem(waypointKey(cacheId, i)) != null) {
            LayerMapItems.removeItem(waypointKey(cacheId, i))
            i++
        }
        if (refresh) {
            MapContent.instance.refresh()
        }
    }
}
