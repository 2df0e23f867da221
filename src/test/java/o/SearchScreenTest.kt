package o

import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Local tracks search: tracks stored in the tracks database are found by name, nearest to the
 * current location first, and the chosen one's start goes back to the caller.
 */
@RunWith(RobolectricTestRunner::class)
class SearchScreenTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun storedTrackIsFoundAndItsPlaceHandedOn() {
        LocationTracker.update(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 50.0
            longitude = 14.0
            time = System.currentTimeMillis()
            accuracy = 5f
        }, GnssSourceMode.GNSS)
        store("River ride", 49.0)
        store("Ridge walk", 50.01)
        store("Forest loop", 50.0)

        val intent = Intent(app, SearchActivity::class.java).putExtra("type", SearchActivity.TYPE_LOCAL_TRACKS)
        val activity = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
        activity.findViewById<AutoCompleteTextView>(R.id.edit_text_search_text).setText("Ri")
        activity.findViewById<View>(R.id.fab_search).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val list = activity.findViewById<RecyclerView>(R.id.recycler_view_results)
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(2, list.adapter!!.itemCount)
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue(texts(first).contains("Ridge walk"))

        first.performClick()
        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertEquals("Ridge walk", result.resultIntent.getStringExtra(SearchHost.EXTRA_NAME))
        assertEquals(50.01, result.resultIntent.getDoubleExtra(SearchHost.EXTRA_LATITUDE, 0.0), 1e-9)
        assertTrue(activity.isFinishing)
    }

    private val stored = ArrayList<Long>()

    @After
    fun tearDown() {
        // the picked place is kept among the recent places, which outlive this test
        RecentlyUsedLocations().clear()
        // the tracks database outlives this test
        val db = FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).openDatabase()
        for (id in stored) {
            db.delete("locations", "parent_id = ?", arrayOf(id.toString()))
            db.delete("tracks", "_id = ?", arrayOf(id.toString()))
        }
    }

    // stores a track of two points starting at [lat], 14.0
    private fun store(name: String, lat: Double) {
        val track = Track2()
        track.name = name
        track.points.add(TrackPoint(lat, 14.0).apply { time = 1000L })
        track.points.add(TrackPoint(lat + 0.001, 14.0).apply { time = 61000L })
        stored.add(TrackDatabases.DATABASE.getRecorder().insert(track, 1L))
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
