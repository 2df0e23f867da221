package com.dradenia.locus.gis.features.mainActivity.components

import android.location.Location
import android.location.LocationManager
import android.widget.LinearLayout
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import o.ActivityCallbacks
import o.AppContext
import o.AppSettings
import o.ButtonType
import o.GnssSourceMode
import o.Location2
import o.LocationTracker
import o.LockedError
import o.MapSession
import o.ProjectManager
import o.ProjectsManager
import o.session
import o.RecordingController
import o.TrackRecLayoutHelper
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
import org.robolectric.shadows.ShadowPopupMenu

/**
 * A click on the main screen's guide button (`MacPanelLeftExtra.onGuideClick` on
 * `GuideSession.lastError`): while a guidance runs and no track is recorded it offers the
 * recording (the recording panel, with the current profile made the active one); while it leads
 * to the first of several selected points it offers them, and the one picked is guided to; while
 * a track is recorded, or while nothing is guided, it does nothing.
 */
@RunWith(RobolectricTestRunner::class)
class GuideButtonClickRulesTest {

    @Test
    fun guidingWithoutRecordingOffersTheRecording() {
        val activity = start()
        click(activity)
        assertFalse(activity.trackRecordingPanelController.isRecAvailableAndShown)

        guide(activity)
        click(activity)
        assertTrue(activity.trackRecordingPanelController.isRecAvailableAndShown)
        assertEquals("0", AppSettings.getString("KEY_I_TRACK_REC_ACTIVE_PROFILE"))
    }

    @Test
    fun guidingWhileRecordingOffersNothing() {
        val activity = start()
        RecordingController.start(activity, ButtonType.MAIN_LEFT_FRAGMENT)
        guide(activity)
        click(activity)
        assertTrue(AppContext.guidance.isGuiding())
        assertFalse(activity.trackRecordingPanelController.isRecAvailableAndShown)
    }

    @Test
    fun guidingTheFirstOfSeveralOffersThemToPick() {
        val activity = start()
        val selection = MapSession.main.selection
        selection.disableSelectionMode()
        selection.selectLine(0, 4f)
        selection.addPoints(listOf(Location2(50.01, 14.0), Location2(50.0, 14.02)))
        ShadowLooper.idleMainLooper()
        guide(activity)
        assertTrue(AppContext.session().lastError() is LockedError)
        assertEquals(50.01, AppContext.guidance.guide()!!.location()!!.latitude, 1e-9)

        click(activity)
        assertFalse(activity.trackRecordingPanelController.isRecAvailableAndShown)
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        assertEquals(2, popup.menu.size())
        assertTrue(shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.getItem(1)))
        ShadowLooper.idleMainLooper()
        assertEquals(14.02, AppContext.guidance.guide()!!.location()!!.longitude, 1e-9)
        assertTrue(AppContext.session().lastError() is o.ReadOnlyError)
    }

    // guidance, recording, selection and stored profile end; the projects the main screen made go
    @After
    fun tearDown() {
        AppContext.guidance.stopGuidance()
        RecordingController.finish(false)
        TrackRecLayoutHelper.setState(TrackRecLayoutHelper.RecState.INACTIVE)
        ActivityCallbacks.isRecording = false
        MapSession.main.selection.disableSelectionMode()
        AppSettings.sharedPreferences.edit().remove("KEY_I_TRACK_REC_ACTIVE_PROFILE").commit()
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }

    // the main screen with a GPS fix at 50.0, 14.0 and a point selected 1.1 km north of it
    private fun start(): MainActivityGis {
        val activity = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        LocationTracker.update(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 50.0
            longitude = 14.0
            time = System.currentTimeMillis()
            accuracy = 5f
        }, GnssSourceMode.GNSS)
        val selection = MapSession.main.selection
        selection.selectPoint(0, 1)
        selection.addPoint(Location2(50.01, 14.0))
        ShadowLooper.idleMainLooper()
        return activity
    }

    // the guidance to the selected point, started by a long press on the guide button
    private fun guide(activity: MainActivityGis) {
        assertTrue(guideButton(activity).performLongClick())
        ShadowLooper.idleMainLooper()
        assertTrue(AppContext.guidance.isGuiding())
    }

    private fun click(activity: MainActivityGis) {
        assertTrue(guideButton(activity).performClick())
        ShadowLooper.idleMainLooper()
    }

    // the guide button, first icon of the left panel
    private fun guideButton(activity: MainActivityGis) =
        activity.findViewById<LinearLayout>(R.id.ma_left_icons).getChildAt(0)
}
