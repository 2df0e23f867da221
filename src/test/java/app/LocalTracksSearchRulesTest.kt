package app

import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R
import o.AppSettings
import o.DbTransaction
import app.Group
import o.FolderRegistry
import o.GnssSourceMode
import o.LocationTracker
import o.RecentlyUsedLocations
import o.SearchActivity
import o.Track2
import o.TrackDatabases
import o.TrackPoint
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Which tracks the local tracks search finds (`SearchLocalTracksFragment` on `LocalTracksPresenter`):
 * names starting with the text in any case, containing it only with full text checked (the choice kept
 * for the next search); only in the folder the search was opened on; no track without points, and the
 * no-results state when nothing else matches.
 */
@RunWith(RobolectricTestRunner::class)
class LocalTracksSearchRulesTest {

    private val app = RuntimeEnvironment.getApplication()
    private val stored = ArrayList<Long>()
    private var folderId = -1L
    private var otherId = -1L

    @Before
    fun setUp() {
        LocationTracker.update(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 50.0
            longitude = 14.0
            time = System.currentTimeMillis()
            accuracy = 5f
        }, GnssSourceMode.GNSS)
    }

    private fun search(text: String, folder: String? = null, fullText: Boolean? = null): SearchActivity {
        val intent = Intent(app, SearchActivity::class.java).putExtra("type", SearchActivity.TYPE_LOCAL_TRACKS)
        folder?.let { intent.putExtra("extraMeta", it) }
        val activity = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
        fullText?.let { activity.findViewById<CheckBox>(R.id.checkbox_fulltext_search).isChecked = it }
        activity.findViewById<AutoCompleteTextView>(R.id.edit_text_search_text).setText(text)
        activity.findViewById<View>(R.id.fab_search).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun found(activity: SearchActivity): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view_results)
        if (list.visibility != View.VISIBLE) return emptyList()
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 4000)
        return (0 until list.adapter!!.itemCount).map { i ->
            texts(list.findViewHolderForAdapterPosition(i)!!.itemView)
                .first { it in listOf("River ride", "Big river", "Ridge walk", "Rim") }
        }
    }

    @Test
    fun namesStartingWithTheTextUnlessFullText() {
        store("River ride", 50.01, 1L)
        store("Big river", 50.0, 1L)
        assertEquals(listOf("River ride"), found(search("river")))
        assertEquals(listOf("Big river", "River ride"), found(search("river", fullText = true)))
        // the choice is kept: the next search starts with full text checked
        val next = search("river")
        assertTrue(next.findViewById<CheckBox>(R.id.checkbox_fulltext_search).isChecked)
        assertEquals(2, found(next).size)
    }

    @Test
    fun onlyTheFolderTheSearchIsOpenedOn() {
        val folders = FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS)
        // each folder's insert is kept (DbTransaction), as the program keeps it
        folderId = folders.insertFolder(Group { it.name = "Trips" }).also { DbTransaction.commit() }
        otherId = folders.insertFolder(Group { it.name = "Walks" }).also { DbTransaction.commit() }
        store("River ride", 50.01, otherId)
        store("Ridge walk", 50.02, folderId)
        assertEquals(listOf("Ridge walk"), found(search("Ri", folder = folderId.toString())))
        assertEquals(listOf("River ride", "Ridge walk"), found(search("Ri")))
    }

    @Test
    fun trackWithoutPointsIsNotFound() {
        store("Rim", null, 1L)
        val activity = search("Rim")
        assertEquals(emptyList<String>(), found(activity))
        assertTrue(texts(activity.window.decorView).contains(activity.getString(R.string.search_address_offline_no_results)))
    }

    @After
    fun tearDown() {
        RecentlyUsedLocations().clear()
        AppSettings.remove("KEY_B_SEARCH_LOCAL_TRACKS_CHB_FULL_TEXT")
        AppSettings.remove("KEY_S_SEARCH_LOCAL_TRACKS_ATV")
        val db = FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).openDatabase()
        for (id in stored) {
            db.delete("locations", "parent_id = ?", arrayOf(id.toString()))
            db.delete("tracks", "_id = ?", arrayOf(id.toString()))
        }
        for (id in listOf(folderId, otherId)) if (id > 0) db.delete("groups", "_id = ?", arrayOf(id.toString()))
    }

    // stores a track in [folder] of two points starting at [lat], 14.0, or of none
    private fun store(name: String, lat: Double?, folder: Long) {
        val track = Track2()
        track.name = name
        if (lat != null) {
            track.points.add(TrackPoint(lat, 14.0).apply { time = 1000L })
            track.points.add(TrackPoint(lat + 0.001, 14.0).apply { time = 61000L })
        }
        stored.add(TrackDatabases.DATABASE.getRecorder().insert(track, folder))
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> if (view.isShown) listOf(view.text.toString()) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
