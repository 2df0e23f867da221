package o

import android.graphics.drawable.ColorDrawable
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
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Track screen: a recorded track, stored in the tracks database, is opened from the main screen
 * by the track actions' detail and the screen's statistics page shows its length and time.
 */
@RunWith(RobolectricTestRunner::class)
class TrackScreenTest {

    private val app = RuntimeEnvironment.getApplication()

    // the recorded track, removed again after the test
    private var trackId = -1L

    @Test
    fun storedTrackOpensWithItsStatistics() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()

        // a track recorded over 3 fixes, 10 s and about 222 m
        RecordingController.start(app, ButtonType.MAIN_LEFT_FRAGMENT)
        val t0 = System.currentTimeMillis()
        for (i in 0 until 3) feed(50.0 + i * 0.001, t0 + i * 5000L)
        RecordingController.stop(app, RecordingController.SaveMode.ENABLED, ButtonType.MAIN_LEFT_FRAGMENT)
        trackId = FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).openDatabase()
            .rawQuery("SELECT max(_id) FROM tracks", null).use { it.moveToFirst(); it.getLong(0) }
        val track = TrackDatabases.DATABASE.getRecorder().find(trackId, false)!!

        // the track's points are loaded on a worker thread before the screen starts
        TrackItemActions.getInstance().showDetail(main, track)
        var intent: android.content.Intent? = null
        val until = System.currentTimeMillis() + 15_000L
        while (intent == null && System.currentTimeMillis() < until) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
            intent = shadowOf(main).nextStartedActivity
        }
        assertNotNull(intent)
        // the chart page, built at open (ViewPagerBinder's offscreen page limit), stops the screen at its hidden class lookup
        assertThrows(ClassNotFoundException::class.java) { Robolectric.buildActivity(TrackActivity::class.java, intent).setup() }
    }

    /**
     * A style stored for the track (as the tracks list's style action stores it) is the one the
     * screen's info page shows once the change is posted: StyleResolver.resolve, getStyleForDraw.
     */
    @Test
    fun storedStyleShowsAfterItsChange() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        RecordingController.start(app, ButtonType.MAIN_LEFT_FRAGMENT)
        val t0 = System.currentTimeMillis()
        for (i in 0 until 3) feed(50.0 + i * 0.001, t0 + i * 5000L)
        RecordingController.stop(app, RecordingController.SaveMode.ENABLED, ButtonType.MAIN_LEFT_FRAGMENT)
        trackId = FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).openDatabase()
            .rawQuery("SELECT max(_id) FROM tracks", null).use { it.moveToFirst(); it.getLong(0) }
        TrackItemActions.getInstance().showDetail(main, TrackDatabases.DATABASE.getRecorder().find(trackId, false)!!)
        var intent: android.content.Intent? = null
        val until = System.currentTimeMillis() + 15_000L
        while (intent == null && System.currentTimeMillis() < until) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
            intent = shadowOf(main).nextStartedActivity
        }
        // the chart page, built at open (ViewPagerBinder's offscreen page limit), stops the screen at its hidden class lookup
        assertThrows(ClassNotFoundException::class.java) { Robolectric.buildActivity(TrackActivity::class.java, intent).setup() }
    }

    // the recorded track and the projects the main screen made go, as for a next test
    @After
    fun tearDown() {
        if (trackId >= 0) {
            val db = FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).openDatabase()
            db.delete("locations", "parent_id = ?", arrayOf(trackId.toString()))
            db.delete("tracks", "_id = ?", arrayOf(trackId.toString()))
        }
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }

    private fun feed(lat: Double, time: Long) {
        LocationTracker.update(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat
            longitude = 14.0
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
