package com.dradenia.locus.gis.features.mainActivity.components

import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import o.AppContext
import o.GnssSourceMode
import o.GuidancePanelView
import o.Location2
import o.LocationTracker
import o.LockedError
import o.MapSession
import o.ProjectManager
import o.ProjectsManager
import o.session
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * The guide button's guidance to a point on the main screen's guidance panel (`MacGuidancePanel`,
 * started and stopped by a long press on the guide button, `GuideSession.toggleGuide`): the
 * direction wrapped into 0..359 degrees and the distance in whole km from 100 km; of several
 * selected points the first is guided to; a second long press stops it, hides the panel and later
 * fixes measure nothing.
 */
@RunWith(RobolectricTestRunner::class)
class GuidancePanelRulesTest {

    private val t0 = System.currentTimeMillis()

    @Test
    fun directionAndDistanceAsThePanelShowsThem() {
        val activity = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val panel = activity.findViewById<GuidancePanelView>(R.id.guidance_panel)
        feed(50.0, 14.0, t0)

        // a point 1 degree west (71.6 km): west is 270, not -90
        select(activity, Location2(50.0, 13.0))
        assertTrue(AppContext.guidance.isGuiding())
        val west = texts(panel)[0]
        assertTrue(west, west.startsWith("270\u00b0 71.") && west.endsWith(" km"))

        // a point 1 degree north (111.2 km): whole km
        guideButton(activity)
        assertFalse(AppContext.guidance.isGuiding())
        select(activity, Location2(51.0, 14.0))
        assertEquals("0\u00b0 111 km", texts(panel)[0])
    }

    @Test
    fun ofSeveralSelectedPointsTheFirstIsGuidedTo() {
        val activity = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        feed(50.0, 14.0, t0)
        val selection = MapSession.main.selection
        selection.selectLine(0, 4f)
        selection.addPoints(listOf(Location2(50.01, 14.0), Location2(50.0, 14.02)))
        ShadowLooper.idleMainLooper()
        guideButton(activity)

        assertTrue(AppContext.guidance.isGuiding())
        assertEquals(50.01, AppContext.guidance.guide()!!.location()!!.latitude, 1e-9)
        assertEquals(1112.0, AppContext.guidance.activeInfo().distance(), 5.0)
        assertTrue(AppContext.session().lastError() is LockedError)
        assertEquals(2, (AppContext.session().lastError() as LockedError).selectionItems().size)
    }

    @Test
    fun secondLongPressStopsAndHidesTheGuidance() {
        val activity = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val panel = activity.findViewById<GuidancePanelView>(R.id.guidance_panel)
        feed(50.0, 14.0, t0)
        select(activity, Location2(50.01, 14.0))
        assertEquals(View.VISIBLE, panel.visibility)

        guideButton(activity)
        assertFalse(AppContext.guidance.isGuiding())
        assertEquals(View.GONE, panel.visibility)

        // a later fix measures nothing and shows no panel
        feed(50.005, 14.0, t0 + 60000L)
        assertTrue(AppContext.guidance.activeInfo().distance().isNaN())
        assertEquals(View.GONE, panel.visibility)
    }

    // the guidance stops, the selection ends and the projects the main screen made go
    @After
    fun tearDown() {
        AppContext.guidance.stopGuidance()
        MapSession.main.selection.disableSelectionMode()
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }

    // [point] alone selected on the main map and guided to by the guide button
    private fun select(activity: MainActivityGis, point: Location2) {
        val selection = MapSession.main.selection
        selection.disableSelectionMode()
        selection.selectPoint(0, 1)
        selection.addPoint(point)
        ShadowLooper.idleMainLooper()
        guideButton(activity)
    }

    // a long press on the guide button (first icon of the left panel)
    private fun guideButton(activity: MainActivityGis) {
        assertTrue(activity.findViewById<LinearLayout>(R.id.ma_left_icons).getChildAt(0).performLongClick())
        ShadowLooper.idleMainLooper()
    }

    // a GPS fix, as the GNSS source hands it to the location tracker
    private fun feed(lat: Double, lon: Double, time: Long) {
        LocationTracker.update(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat
            longitude = lon
            this.time = time
            accuracy = 5f
        }, GnssSourceMode.GNSS)
        ShadowLooper.idleMainLooper()
    }

    private fun texts(v: View): List<String> {
        if (v is TextView) return listOf(v.text.toString())
        val res = ArrayList<String>()
        if (v is ViewGroup) for (i in 0 until v.childCount) res.addAll(texts(v.getChildAt(i)))
        return res
    }
}
