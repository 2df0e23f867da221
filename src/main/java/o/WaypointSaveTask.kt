package o

import android.app.Activity
import app.CustomSnackbar.Notify as Toaster

/**
 * Saves a point of the point screen into the folder [parentId] of the points database (a new
 * point is inserted, a stored one updated), then tells [callback] the result. [category] is the
 * item type (1 points).
 */
class WaypointSaveTask(
    private val activity: Activity,
    private val parentId: Long,
    private val category: Int,
    private val callback: Callback
) {

    /** Told the result of the save and the saved point. */
    fun interface Callback {
        fun onResult(result: Boolean, point: Any?)
    }

    /** Saves [point] with the icon key [icon]. */
    fun execute(point: ProfileRecord, icon: String?) {
        val stored = try {
            ServiceHolder.instance.get().save(point, parentId, icon)
        } catch (e: Exception) {
            DebugLog.error(e, "execute($point)")
            false
        }
        if (!stored) {
            Toaster.showInfo(activity.getString(com.dradenia.locus.core.R.string.point_not_stored_in_db))
        }
        callback.onResult(stored, point)
    }
}
