package o

import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu

/**
 * Guidance along a track: a recorded track, stored in the tracks database, is guided from its
 * item menu (the one its popup on the map opens); the main screen's guidance panel shows the
 * track's name and its length. (At a later fix the first commit's guide stops at its hidden class
 * lookup, which stays as it is, so it is not measured again.)
 */
@RunWith(RobolectricTestRunner::class)
class TrackGuidanceTest {

    private val app = RuntimeEnvironment.getApplication()

    // the recorded track, removed again after the test
    private var trackId = -1L

    @Test
    fun trackMenuGuidesAlongTrack() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()

        // a track recorded over 3 fixes northwards at 14.0, about 222 m
        RecordingController.start(app, ButtonType.MAIN_LEFT_FRAGMENT)
        val t0 = System.currentTimeMillis()
        for (i in 0 until 3) feed(50.0 + i * 0.001, 14.0, t0 + i * 5000L)
        RecordingController.stop(app, RecordingController.SaveMode.ENABLED, ButtonType.MAIN_LEFT_FRAGMENT)
        trackId = FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).openDatabase()
            .rawQuery("SELECT max(_id) FROM tracks", null).use { it.moveToFirst(); it.getLong(0) }
        val track = TrackDatabases.DATABASE.getRecorder().find(trackId, true)!!

        // a fix about 36 m east of the track's start
        feed(50.0, 14.0005, t0 + 20000L)

        // the track's item menu: its guidance item
        val panel = main.findViewById<GuidancePanelView>(R.id.guidance_panel)
        TrackItemActions.getInstance().itemMenu.show(null, panel, track)
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        val item = (0 until popup.menu.size()).map { popup.menu.getItem(it) }
            .single { it.title.toString() == "Guidance" }
        assertTrue(shadowOf(popup).onMenuItemClickListener.onMenuItemClick(item))
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(AppContext.guidance.isGuiding())
        assertEquals(trackId, (AppContext.guidance.guide() as TrackGuide).track()!!.id)
        assertEquals(View.VISIBLE, panel.visibility)
        // the track's length, 222 m, and its name
        assertEquals(222.0, AppContext.guidance.activeInfo().distance(), 3.0)
        assertTrue(texts(panel)[0], texts(panel)[0].endsWith(" 222 m"))
        assertEquals(track.name, texts(panel)[1])
    }

    // the guidance stops, the recorded track and the projects the main screen made go
    @After
    fun tearDown() {
        AppContext.guidance.stopGuidance()
        if (trackId >= 0) {
            val db = FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).openDatabase()
            db.delete("locations", "parent_id = ?", arrayOf(trackId.toString()))
            db.delete("tracks", "_id = ?", arrayOf(trackId.toString()))
        }
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }

    // a GPS fix, as the GNSS source hands it to the location tracker
    private fun feed(lat: Double, lon: Double, time: Long) {
        LocationTracker.update(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat
            longitude = lon
            this.time = time
            accuracy = 5f
        }, GnssSourceMode.GNSS)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun texts(v: View): List<String> {
        if (v is TextView) return listOf(v.text.toString())
        val res = ArrayList<String>()
        if (v is ViewGroup) for (i in 0 until v.childCount) res.addAll(texts(v.getChildAt(i)))
        return res
    }
}
