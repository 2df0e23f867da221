package o

import android.app.Activity
import android.content.Intent

/**
 * Opens points in the point screen (WaypointActivity, started by class name as it is not in the
 * build yet). The point goes as bytes under "wpt" and its ID under "id"; the screen returns the
 * saved point the same way.
 */
object PointEditor {

    private const val ACTIVITY = "o.WaypointActivity"

    private fun intentOf(activity: Activity, record: ProfileRecord): Intent =
        Intent().setClassName(activity, ACTIVITY)
            .putExtra("id", record.id)
            .putExtra("wpt", record.getAsBytes())

    /** Shows [record]. */
    fun show(activity: Activity, record: ProfileRecord) {
        activity.startActivity(intentOf(activity, record))
    }

    /** Edits [record]; the result comes back with [requestCode], [tag] names the caller. */
    fun startEdit(activity: Activity, record: ProfileRecord, requestCode: Int, tag: String) {
        activity.startActivityForResult(
            intentOf(activity, record).putExtra("edit", true).putExtra("tag", tag), requestCode)
    }

    /** Edits the new point of [request]; the result comes back with [requestCode]. */
    fun startNew(activity: Activity, request: EditRequest, requestCode: Int, tag: String) {
        activity.startActivityForResult(
            intentOf(activity, request.record).putExtra("edit", true)
                .putExtra("new", request.isNew).putExtra("tag", tag), requestCode)
    }

    /** ID of the point a point screen returned (its "id" extra), or null when there is none. */
    @JvmStatic
    fun getUid(intent: Intent): Long? = intent.getLongExtra("id", -1L).takeIf { it != -1L }
}
