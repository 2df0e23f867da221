package o

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import weltatra.android.locus.addon.publiclib.geoData.Point

// What o/PointIntentHandler.java asks for and no first-commit file holds (written from its calls).

/** A screen that shows one point (the point screen): the point shown, and its refresh. */
interface PointScreenActivity {

    /** The point shown, null before one is. */
    fun getDisplayedPoint(): ProfileRecord?

    /** Shows [point] in place of the one shown. */
    fun refreshPoint(point: ProfileRecord, reload: Boolean)
}

/** Hears of the result of an intent started by [BaseActivity.callCustomIntent]; true when it was handled. */
fun interface CustomIntentResult {
    fun onResult(resultCode: Int, data: Intent?): Boolean
}

/**
 * Handles the points that add-ons take over before the point screen's "extra on display" call;
 * the build registers no add-on, so no point is taken ([handlePoint] answers false).
 */
class PointHandler {

    fun handlePoint(point: ProfileRecord, listener: PointIntentHandler.Listener): Boolean = false
}

/** Converts the points of the Locus add-on public library. */
object PointConverter {

    /** The record of the add-on's [point]: its name and location. */
    @JvmStatic
    fun fromApiPoint(point: Point): ProfileRecord =
        ProfileRecord(point.name ?: "", Location2(point.latitude, point.longitude))
}

/** Merges a point that another app returned with the point it was made from. */
object PointMerger {

    /**
     * [target] takes the ID of [source] (it stands in its place) and, with
     * [keepName], the name of [source] when it has none of its own; with [keepLocation], the
     * location of [source] when it has none.
     */
    fun merge(target: ProfileRecord, source: ProfileRecord, keepName: Boolean, keepLocation: Boolean) {
        target.id = source.id
        if (keepName && target.name.isEmpty()) {
            target.name = source.name
        }
        if (keepLocation && target.location.lat == 0.0 && target.location.lon == 0.0) {
            target.location = source.location
        }
    }
}

/** Asks the user to confirm the point that another app returned. */
object PointConfirmDialog {

    fun interface Callback {
        fun onConfirmed(confirmed: Boolean, selected: ProfileRecord?)
    }

    /** Shows the name of [point]; confirming it calls [callback]. */
    @JvmStatic
    fun show(activity: Activity, point: ProfileRecord, callback: Callback, cancelable: Boolean) {
        AlertDialog.Builder(activity)
            .setTitle(point.name)
            .setCancelable(cancelable)
            .setPositiveButton(android.R.string.ok) { _, _ -> callback.onConfirmed(true, point) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
