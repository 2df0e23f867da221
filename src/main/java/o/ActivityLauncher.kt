package o

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import app.Logger4

/**
 * Starts screens of the app or of the system.
 */
object ActivityLauncher {

    /**
     * Start [intent] from [context]; [newTask] starts it as a new task (needed from a context
     * that is not an activity).
     */
    @JvmStatic
    fun start(context: Context, intent: Intent, newTask: Boolean = false) {
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            Logger4.w(e, "start($context, $intent, $newTask)")
        }
    }

    /**
     * Opens the coordinates editor on the location of the point [pointId] shown on [activity]; the
     * chosen location comes back as [PointInfoPanel.REQUEST_LOCATION] to the page registered with
     * [ActivityResultHelper] (else to [activity]).
     */
    @JvmStatic
    fun openLocation(activity: Activity, pointId: Long, edit: Boolean) {
        val point = (activity as? WaypointActivity)?.getWaypoint()?.takeIf { it.id == pointId } ?: return
        val intent = Intent(activity, app.EditCoordinatesActivity::class.java)
        intent.putExtra("okLabel", activity.getString(if (edit) com.dradenia.locus.core.R.string.ok
            else com.dradenia.locus.core.R.string.close))
        intent.putExtra("lon", point.location.lon)
        intent.putExtra("lat", point.location.lat)
        if (point.location.hasAltitude()) {
            intent.putExtra("alt", point.location.altitude)
        }
        val page = ActivityResultHelper.getInstance().current
        if (page != null && page.isAdded) {
            page.startActivityForResult(intent, PointInfoPanel.REQUEST_LOCATION)
        } else {
            activity.startActivityForResult(intent, PointInfoPanel.REQUEST_LOCATION)
        }
    }

    /** Open the system's details screen of this app (where its permissions are granted). */
    @JvmStatic
    fun openAppSettings(context: Context) {
        start(context,
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null)),
            newTask = true)
    }


    /**
     * Starts [intent] from [activity]. With [catchErrors] a failure to start (no app, missing
     * permission) is logged instead of thrown.
     */
    fun startActivity(activity: Activity, intent: Intent, catchErrors: Boolean = false) {
        if (!catchErrors) {
            activity.startActivity(intent)
            return
        }
        try {
            activity.startActivity(intent)
        } catch (e: Exception) {
            val l = LogCategory.default
            if (l.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(l, null), "startActivity($activity, $intent)")
            }
        }
    }

    /**
     * Starting [intent] from [activity] for the result [requestCode] failed with [e]: logged,
     * never thrown on.
     */
    fun onStartFailed(activity: Activity, intent: Intent, requestCode: Int, e: Exception) {
        Logger4.e(e, "startActivityForResult($activity, $intent, $requestCode)")
    }

    /**
     * Start [intent] from [context] with the start [options] (null for none).
     */
    @JvmStatic
    fun start(context: Context, intent: Intent, options: android.os.Bundle?) {
        try {
            context.startActivity(intent, options)
        } catch (e: Exception) {
            Logger4.w(e, "start($context, $intent)")
        }
    }
}
