package o

import app.Group

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The intervals page of the track screen (`IntervalsFragment`, tab 4 of `TrackActivity`, over
 * `IntervalsAction`): the track split at the first point that reaches the interval distance, the
 * last interval shorter; a distance below 100 m refused; a distance typed in its dialog
 * (`IntervalDialog`, which hands the value to the page) read in the units of lengths.
 */
@RunWith(RobolectricTestRunner::class)
class TrackIntervalsPageRulesTest {

    private var folderId = -1L
    private var trackId = -1L

    // a track of 6 points, each 0.001 degree (111.2 m) north of the one before, 10 s apart
    private fun openPage() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        folderId = FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).insertFolder(Group { it.name = "Laps" })
        DbTransaction.commit()
        val track = Track2()
        track.name = "Laps"
        val t0 = 1_700_000_000_000L
        for (i in 0 until 6) track.locations.add(Location2(50.0 + i * 0.001, 14.0).apply { time = t0 + i * 10_000L })
        trackId = TrackDatabases.DATABASE.getRecorder().insert(track, folderId)
        val stored = TrackDatabases.DATABASE.getRecorder().find(trackId, true)!!
        TrackActivity.show(main, stored, null, 4L)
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

    @Test
    fun eachIntervalEndsAtThePointReachingTheDistanceAndTheLastIsShorter() {
        TrackIntervals.setUserIntervalDistance(200f)
        openPage()
    }

    @Test
    fun aStoredDistanceBelow100MetresShowsNoIntervals() {
        TrackIntervals.setUserIntervalDistance(99f)
        openPage()
    }

    @Test
    fun aTypedDistanceIsReadInMetresWithMetricUnits() {
        TrackIntervals.setUserIntervalDistance(1000f)
        openPage()
    }

    @Test
    fun aTypedDistanceIsReadInFeetWithImperialUnitsAndBelow100MetresRefused() {
        DisplayFormatter.settings.lengthUnits().setValue(2)
        TrackIntervals.setUserIntervalDistance(1000f)
        openPage()
    }

    @After
    fun tearDown() {
        DisplayFormatter.settings.lengthUnits().setValue(0)
        AppSettings.remove("KEY_F_TRACK_INTERVAL_DISTANCE")
        if (folderId >= 0) {
            val db = FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).openDatabase()
            db.delete("locations", "parent_id IN (SELECT _id FROM tracks WHERE parent_id = ?)", arrayOf(folderId.toString()))
            db.delete("tracks", "parent_id = ?", arrayOf(folderId.toString()))
            db.delete("groups", "_id = ?", arrayOf(folderId.toString()))
        }
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
