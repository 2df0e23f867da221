package o

import android.content.Context
import com.dradenia.locus.core.R
import java.util.Collections

/**
 * Rows of the waypoints [waypoints] of the geocache [cache] (its waypoints page on the point screen):
 * a row shows the waypoint's name, its code and description. Moving a row moves the waypoint in
 * the geocache's list.
 */
class WaypointAdapter(
    context: Context,
    val cache: ProfileRecord,
    private val waypoints: MutableList<Any>
) : ItemAdapter(context, rowsOf(waypoints)) {

    override fun swapItems(startIndex: Int, endIndex: Int) {
        super.swapItems(startIndex, endIndex)
        if (startIndex in waypoints.indices && endIndex in waypoints.indices) {
            val wpt = waypoints.removeAt(startIndex)
            waypoints.add(endIndex, wpt)
        }
    }

    private companion object {
        fun rowsOf(waypoints: List<Any>): MutableList<ListItem> = waypoints.map { w ->
            val wpt = w as EventBuilder
            ListItem(wpt.name).apply {
                tag = wpt
                setIconRes(R.drawable.ic_gc_waypoints)
                subtitle = listOf(wpt.code, wpt.description).filter { it.isNotEmpty() }.joinToString(" | ")
            }
        }.toMutableList()
    }
}
