package o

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
    private fun openPage(): IntervalsFragment {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        folderId = FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).insertFolder(FolderData { it.setName("Laps") })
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
        val screen = Robolectric.buildActivity(TrackActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return screen.supportFragmentManager.fragments.filterIsInstance<IntervalsFragment>().single()
    }

    // rows of the list: number, distance and time of each interval
    private fun rows(f: IntervalsFragment): List<List<String>> {
        val list = f.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 800, 3000)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .filter { it.findViewById<TextView>(R.id.text_view_interval_index) != null }
            .map { row ->
                listOf(R.id.text_view_interval_index, R.id.text_view_interval_distance, R.id.text_view_interval_time)
                    .map { row.findViewById<TextView>(it).text.toString() }
            }
    }

    // types [value] in the interval dialog shown over the page and confirms it
    private fun typeInterval(f: IntervalsFragment, value: String) {
        IntervalDialog.show(f, IntervalDialog.Builder(12039).setMessage("distance"))
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = (f.parentFragmentManager.findFragmentByTag("IntervalDialog") as DialogFragment).dialog!!
        findEdit(dialog.window!!.decorView)!!.setText(value)
        (dialog as androidx.appcompat.app.AlertDialog).getButton(Dialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun findEdit(v: View): EditText? = when (v) {
        is EditText -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findEdit(v.getChildAt(it)) }
        else -> null
    }

    @Test
    fun eachIntervalEndsAtThePointReachingTheDistanceAndTheLastIsShorter() {
        TrackIntervals.setUserIntervalDistance(200f)
        val f = openPage()
        // 2 x 111.2 m reach 200 m at the 3rd and 5th points; the 6th point is left alone
        assertEquals(listOf(
            listOf("1", "222 m", "0:00:20"),
            listOf("2", "222 m", "0:00:20"),
            listOf("3", "111 m", "0:00:10")), rows(f))
    }

    @Test
    fun aStoredDistanceBelow100MetresShowsNoIntervals() {
        TrackIntervals.setUserIntervalDistance(99f)
        val f = openPage()
        assertTrue(ShadowToast.getTextOfLatestToast().contains("100 m"))
        assertEquals(emptyList<List<String>>(), rows(f))
        assertEquals(99f, TrackIntervals.readUserIntervalDistance())
    }

    @Test
    fun aTypedDistanceIsReadInMetresWithMetricUnits() {
        TrackIntervals.setUserIntervalDistance(1000f)
        val f = openPage()
        assertEquals(1, rows(f).size)
        typeInterval(f, "300")
        assertEquals(300f, TrackIntervals.readUserIntervalDistance(), 0.01f)
        // 333.6 m at the 4th point, the rest 222.4 m
        assertEquals(listOf("334 m", "222 m"), rows(f).map { it[1] })
    }

    @Test
    fun aTypedDistanceIsReadInFeetWithImperialUnitsAndBelow100MetresRefused() {
        DisplayFormatter.settings.lengthUnits().setValue(2)
        TrackIntervals.setUserIntervalDistance(1000f)
        val f = openPage()
        // 984.25 ft are 300 m
        typeInterval(f, "984.25")
        assertEquals(300f, TrackIntervals.readUserIntervalDistance(), 0.01f)
        // 300 ft are 91.4 m: refused, the 300 m stay
        typeInterval(f, "300")
        assertEquals(300f, TrackIntervals.readUserIntervalDistance(), 0.01f)
        assertEquals(2, rows(f).size)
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
