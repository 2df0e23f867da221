package o

import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import o.AppInfo
import com.dradenia.locus.gis.core.MainActivityGis
import app.RecentPlacesFragment
import com.dradenia.locus.core.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Recent places: a place picked in the search is kept among the recently used locations and the
 * recent places list shown on the main screen lists it.
 */
@RunWith(RobolectricTestRunner::class)
class RecentPlacesTest {

    private val app = RuntimeEnvironment.getApplication()

    private var trackId = -1L

    @Test
    fun placePickedInSearchIsListedAsRecent() {
        java.io.File(AppInfo.ensureRootDir(app), "data/config").mkdirs()
        LocationTracker.update(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 50.0
            longitude = 14.0
            time = System.currentTimeMillis()
            accuracy = 5f
        }, GnssSourceMode.GNSS)
        val track = Track2()
        track.name = "Ridge walk"
        track.points.add(TrackPoint(50.01, 14.0).apply { time = 1000L })
        track.points.add(TrackPoint(50.011, 14.0).apply { time = 61000L })
        trackId = TrackDatabases.DATABASE.getRecorder().insert(track, 1L)

        // the track is searched and picked
        val intent = Intent(app, SearchActivity::class.java).putExtra("type", SearchActivity.TYPE_LOCAL_TRACKS)
        val search = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
        search.findViewById<AutoCompleteTextView>(R.id.edit_text_search_text).setText("Ri")
        search.findViewById<View>(R.id.fab_search).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        pick(search.findViewById(R.id.recycler_view_results)).performClick()
        assertTrue(search.isFinishing)

        // the recent places list of the main screen shows it
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val fragment = RecentPlacesFragment()
        main.showFragment(0, fragment)
        shadowOf(Looper.getMainLooper()).idle()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(1, list.adapter!!.itemCount)
        val row = pick(list)
        assertTrue(texts(row).contains("Ridge walk"))
        // its source icon: the search's
        val icon = row.findViewById<android.widget.ImageView>(R.id.image_view_main)
        assertEquals(R.drawable.ic_search, shadowOf(icon.drawable).createdFromResId)
    }

    @Test
    fun recentPlacesListIsShown() {
        java.io.File(AppInfo.ensureRootDir(app), "data/config").mkdirs()
        RecentlyUsedLocations().apply {
            add(10101, ProfileRecord("Ridge walk", Location2(50.0, 14.0)))
            save()
        }

        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val fragment = RecentPlacesFragment()
        main.showFragment(0, fragment)
        shadowOf(Looper.getMainLooper()).idle()
        val container = fragment.requireView().findViewById<View>(R.id.frame_layout_container)
        assertEquals(View.VISIBLE, container.visibility)
    }

    @After
    fun tearDown() {
        RecentlyUsedLocations().clear()
        // the tracks database outlives this test
        if (trackId >= 0) {
            val db = FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).openDatabase()
            db.delete("locations", "parent_id = ?", arrayOf(trackId.toString()))
            db.delete("tracks", "_id = ?", arrayOf(trackId.toString()))
        }
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }

    // the first row of [list], laid out
    private fun pick(list: RecyclerView): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        return list.findViewHolderForAdapterPosition(0)!!.itemView
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
