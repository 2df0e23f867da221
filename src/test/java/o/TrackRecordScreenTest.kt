package o

import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.ViewFlipper
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The track recording screen (TrackRecordFragment) over the main screen, shown as the main screen
 * shows a side panel (nothing of the build opens it yet): its record button starts the recording
 * of the GPS fixes handed to the location tracker, its pause button pauses it and its dashboard
 * shows the recorded points, its stop button stores the track in the tracks database.
 */
@RunWith(RobolectricTestRunner::class)
class TrackRecordScreenTest {

    private lateinit var controller: ActivityController<MainActivityGis>

    // tracks stored before the test (by other tests)
    private val before = HashSet<Long>()

    @Test
    fun recordButtonRecordsAndStopSavesTrack() {
        before.addAll(trackIds())
        controller = Robolectric.buildActivity(MainActivityGis::class.java).setup()
        val main = controller.get()
        main.openDrawer(TrackRecordFragment::class.java, null, true)
        idle()
        val fragment = main.supportFragmentManager
            .findFragmentByTag(TrackRecordFragment::class.java.name) as TrackRecordFragment
        val view = fragment.requireView()
        val flipper = view.findViewById<ViewFlipper>(R.id.view_flipper_rec_control)
        assertEquals(0, flipper.displayedChild)

        // record
        view.findViewById<View>(R.id.circle_button_rec).performClick()
        idle()
        assertEquals(TrackRecLayoutHelper.RecState.RECORDING, TrackRecLayoutHelper.state)
        assertEquals(1, flipper.displayedChild)
        val t0 = System.currentTimeMillis()
        for (i in 0 until 3) feed(50.0 + i * 0.001, t0 + i * 5000L)

        // pause: the fix while paused is not recorded; the dashboard shows the recorded points
        val pause = view.findViewById<RecordButton>(R.id.circle_button_pause)
        pause.performClick()
        idle()
        assertEquals(TrackRecLayoutHelper.RecState.PAUSED, TrackRecLayoutHelper.state)
        assertTrue(pause.isChecked)
        val dash = view.findViewById<LinearLayout>(R.id.linear_layout_dash_container)
        val points = dashItems(dash).first { it.valueId == DashItems.POINTS }
        assertEquals("3", points.getValue().toString())
        feed(50.1, t0 + 15000L)

        // resume with the pause button, one more fix, stop
        pause.performClick()
        idle()
        assertEquals(TrackRecLayoutHelper.RecState.RECORDING, TrackRecLayoutHelper.state)
        feed(50.003, t0 + 20000L)
        view.findViewById<View>(R.id.circle_button_stop).performClick()
        idle()
        assertEquals(TrackRecLayoutHelper.RecState.INACTIVE, TrackRecLayoutHelper.state)
        assertEquals(0, flipper.displayedChild)

        // the track read back from the tracks database
        val stored = trackIds() - before
        assertEquals(1, stored.size)
        val id = stored.first()
        val saved = TrackDatabases.DATABASE.getRecorder().find(id, true)
        assertNotNull(saved)
        assertEquals(4, saved!!.pointsCount())
        assertEquals(50.003, saved.getPoint(3).latitude, 1e-6)
    }

    @After
    fun tearDown() {
        RecordingController.finish(false)
        TrackRecLayoutHelper.setState(TrackRecLayoutHelper.RecState.INACTIVE)
        ActivityCallbacks.isRecording = false
        if (::controller.isInitialized) {
            controller.pause().stop().destroy()
        }
        for (id in trackIds() - before) TrackDatabases.DATABASE.getRecorder().delete(id)
    }

    // IDs of the stored tracks
    private fun trackIds(): Set<Long> {
        val db = FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).openDatabase()
        return db.rawQuery("SELECT _id FROM tracks", null).use {
            val ids = HashSet<Long>()
            while (it.moveToNext()) ids.add(it.getLong(0))
            ids
        }
    }

    // the dashboard's items, in its rows
    private fun dashItems(group: View): List<DashboardItemView> = when (group) {
        is DashboardItemView -> listOf(group)
        is android.view.ViewGroup -> (0 until group.childCount).flatMap { dashItems(group.getChildAt(it)) }
        else -> emptyList()
    }

    // a GPS fix at [lat], 14.0, as the GNSS source hands it to the location tracker
    private fun feed(lat: Double, time: Long) {
        LocationTracker.update(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat
            longitude = 14.0
            this.time = time
            accuracy = 5f
        }, GnssSourceMode.GNSS)
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
