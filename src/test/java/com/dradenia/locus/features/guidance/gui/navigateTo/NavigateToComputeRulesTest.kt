package com.dradenia.locus.features.guidance.gui.navigateTo

import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.ImageButton
import androidx.recyclerview.widget.RecyclerView
import app.NavigationHelper
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import o.AddressPicker
import o.AddressPickerData
import o.AppContext
import o.GnssSourceMode
import o.LocationTracker
import o.NavigationTasks
import o.ProjectManager
import o.ProjectsManager
import o.TrackPoint
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/**
 * The navigate-to screen's compute (`NavigateTo`, from the GPS position to a point): a second GPS
 * position is refused as too short a distance, the screen staying without guidance; a place pick
 * that is cancelled keeps the destination.
 */
@RunWith(RobolectricTestRunner::class)
class NavigateToComputeRulesTest {

    @Test
    fun secondGpsPositionIsRefused() {
        val nav = openScreen()
        pickDestination(nav, Activity.RESULT_OK, TrackPoint(50.01, 14.0), 10104)
        compute(nav)
        assertEquals(nav.getString(R.string.distance_too_short), ShadowToast.getTextOfLatestToast())
        assertFalse(nav.isFinishing)
        assertFalse(AppContext.guidance.isGuiding())
    }

    @Test
    fun cancelledPickKeepsTheDestination() {
        val nav = openScreen()
        pickDestination(nav, Activity.RESULT_CANCELED, TrackPoint(50.01, 14.0), 10103)
        compute(nav)
        assertTrue(nav.isFinishing)
        assertTrue(AppContext.guidance.isGuiding())
        assertEquals(2224.0, AppContext.guidance.activeInfo().distance(), 10.0)
    }

    // the screen as the program opens it: GPS position (50, 14) to a point 2 km north
    private fun openScreen(): NavigateTo {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        LocationTracker.update(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 50.0
            longitude = 14.0
            time = System.currentTimeMillis()
            accuracy = 5f
        }, GnssSourceMode.GNSS)
        NavigationHelper.navigateTo(main, 10107, "Point", TrackPoint(50.02, 14.0))
        val nav = Robolectric.buildActivity(NavigateTo::class.java, shadowOf(main).nextStartedActivity).setup().get()
        layout(nav)
        return nav
    }

    // the destination row asks the place picker, which answers [resultCode] with [point] of [source]
    private fun pickDestination(nav: NavigateTo, resultCode: Int, point: TrackPoint, source: Int) {
        val list = nav.findViewById<RecyclerView>(R.id.recycler_view_via_points)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val pick = shadowOf(nav).nextStartedActivityForResult
        assertEquals(AddressPicker.ACTION, pick.intent.action)
        shadowOf(nav).receiveResult(pick.intent, resultCode, Intent()
            .putExtra(AddressPickerData.EXTRA_POINT, point.getAsBytes())
            .putExtra(AddressPickerData.EXTRA_NAME, "Target")
            .putExtra(AddressPickerData.EXTRA_SOURCE, source))
        ShadowLooper.idleMainLooper()
    }

    private fun compute(nav: NavigateTo) {
        ShadowToast.reset()
        nav.findViewById<ImageButton>(R.id.button_compute).performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun layout(activity: Activity) {
        repeat(3) {
            ShadowLooper.idleMainLooper()
            val decor = activity.window.decorView
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            decor.layout(0, 0, 1080, 1920)
        }
    }

    @After
    fun tearDown() {
        NavigationTasks.stopNavigation()
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
