package o

import android.view.View
import android.widget.TextView

/**
 * Host of the waypoint editor ([WaypointEditDialog]): the point screen the waypoint belongs to,
 * told when the waypoint is saved or the editing cancelled.
 */
interface WaypointEditCallback {

    /** What the hosting point screen was opened with (its point and its geocaching data). */
    val controller: WaypointController

    /** The edited [waypoint] (null when its values are not valid) is saved; [guide] starts guidance to it. */
    fun onSave(waypoint: ProfileRecord?, guide: Boolean)

    /** Editing is cancelled, nothing is saved. */
    fun onCancel()

    companion object {

        /** Shows [text] under its [header]; both are hidden when there is no text. */
        @JvmStatic
        fun bindSection(text: CharSequence?, header: TextView, content: TextView) {
            val visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
            header.visibility = visibility
            content.visibility = visibility
            content.text = text ?: ""
        }
    }
}
