package app
import o.AppSettings
import o.ResourceUtils
import o.ActivityLauncher
import o.ActivityProvider
import o.LocationProvider
import o.TrackPoint
import o.Location2
import common.NavigationRequest
import common.RouteType
import common.ViaPoint as RoutePoint
import com.dradenia.locus.features.guidance.gui.navigateTo.NavigateTo as NavigationActivity

import android.app.Activity
import android.content.Intent
import com.dradenia.locus.core.R

/**
 * Mini library for navigation between points from application.
 */
object NavigationHelper {

    /**
     * Start navigation between palette of points. Minimal size of this
     * collection is two points.
     *
     * @param rn
     *            navigation request for run
     */
    fun navigateTo(rn: NavigationRequest) {
        // The cast throws ClassCastException if the current object from ActivityProvider is not an
        // Activity.
        navigateTo(ActivityProvider.current() as Activity, rn)
    }

    /**
     * Needs at least two points. With fewer, the request is only logged and no activity starts.
     */
    fun navigateTo(activity: Activity, rn: NavigationRequest) {
        // check points
        if (rn.pointCount() < 2) {
            Logger4.d("callNavigateTo(), invalid definition: $rn")
            return
        }

        // check all points and fill
        val points = ArrayList<RoutePoint>()
        // Points keep request order. The index of each point becomes its extras index when the
        // intent is built.
        val max = rn.pointCount()
        for (i in 0..max - 1) {
            points.add(rn.pointAt(i))
        }

        // navigation mode
        var guideMode = 1
        // Guide mode is 1 for every non-guide type, 2 for a compact guide and 3 for a full guide.
        if (rn.type() == RouteType.TYPE_GUIDE) {
            if (rn.isCompact) {
                guideMode = 2
            } else {
                guideMode = 3
            }
        }

        // execute navigation
        startNavigation(activity, points, guideMode, rn.storePermission(), rn.lastFolderId())
    }

    /**
     * Start navigation from current GPS position to defined point.
     *
     * @param activity
     *            parent activity
     * @param destinationId
     *            id of destination point
     * @param name
     *            name of destination point (used in ui for identification)
     * @param location
     *            destination location
     */
    fun navigateTo(activity: Activity, destinationId: Int, name: CharSequence, location: TrackPoint) {
        // The start point gets the fixed id 10104 and the localized GPS label. The destination
        // keeps the caller's id and name.
        val startLocation = LocationProvider.lastLocation()
        addPointsAndNavigate(
                activity,
                10104, ResourceUtils.get(R.string.gps), startLocation,
                destinationId, name, location)
    }

    /**
     * Start navigation between two defined points.
     *
     * @param activity
     *            parent activity
     * @param id1
     *            id of first point
     * @param name1
     *            name of first point
     * @param point1
     *            location of first point
     * @param id2
     *            id of second point
     * @param name2
     *            name of second point
     * @param point2
     *            second point location
     */
    private fun addPointsAndNavigate(activity: Activity, id1: Int, name1: CharSequence, point1: Location2?,
                           id2: Int, name2: CharSequence, point2: TrackPoint?) {
        // set points
        val points = ArrayList<RoutePoint>()
        points.add(RoutePoint(id1, name1, point1))
        points.add(RoutePoint(id2, name2, point2))

        // get guide mode and last folder id
        val guideMode = AppSettings.instance.settings().get(
                "KEY_I_NAVIGATE_TO_GUIDE_MODE", 1).toInt()
        // Without stored settings, guide mode defaults to 1 and the folder id to -1. This path
        // always passes false for store permission.
        val id = AppSettings.instance.settings().get("KEY_L_NAVIGATE_TO_LAST_FOLDER_ID", -1L)

        // execute navigation
        startNavigation(activity, points, guideMode, false, id)
    }

    /**
     * Writes the point count, then one set of extras per point under its index 0..count-1, then
     * guide mode, permission and folder id.
     */
    private fun startNavigation(activity: Activity, points: List<RoutePoint>, guideMode: Int, permission: Boolean,
                        lastFolderId: Long) {
        // base intent
        val intent = Intent(activity, NavigationActivity::class.java)

        // add all points
        intent.putExtra("EXTRA_I_NUMBER_OF_POINTS", points.size)
        val max = points.size
        for (i in 0..max - 1) {
            points[i].putInto(intent, i)
        }

        // add guide mode
        intent.putExtra("EXTRA_I_GUIDE_MODE", guideMode)
        intent.putExtra("EXTRA_B_STORE_PERM", permission)
        intent.putExtra("EXTRA_L_LAST_FOLDER", lastFolderId)

        // start activity
        ActivityLauncher.start(activity, intent, null)
    }
}
