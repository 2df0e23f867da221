package o

import app.Group

import android.app.Activity
import android.content.ContentValues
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
 * Local points search: points stored in the points database are found by name, nearest to the
 * current location first, and the chosen one's place goes back to the caller.
 */
@RunWith(RobolectricTestRunner::class)
class SearchLocalPointsTest {

    private val app = RuntimeEnvironment.getApplication()
    private var folderId = -1L

    @Test
    fun storedPointIsFoundAndItsPlaceHandedOn() {
        LocationTracker.update(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 50.0
            longitude = 14.0
            time = System.currentTimeMillis()
            accuracy = 5f
        }, GnssSourceMode.GNSS)
        folderId = FolderRegistry.getInstance(FolderRegistry.TYPE_POINTS).insertFolder(Group { it.name = "Mills" })
        DbTransaction.commit()
        store("Old mill", 49.0)
        store("Oak well", 50.02)
        store("Castle", 50.0)

        val intent = Intent(app, SearchActivity::class.java).putExtra("type", SearchActivity.TYPE_LOCAL_POINTS)
        val activity = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
        activity.findViewById<AutoCompleteTextView>(R.id.edit_text_search_text).setText("O")
        activity.findViewById<View>(R.id.fab_search).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val list = activity.findViewById<RecyclerView>(R.id.recycler_view_results)
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(2, list.adapter!!.itemCount)
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue(texts(first).contains("Oak well"))

        first.performClick()
        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertEquals("Oak well", result.resultIntent.getStringExtra(SearchHost.EXTRA_NAME))
        assertEquals(50.02, result.resultIntent.getDoubleExtra(SearchHost.EXTRA_LATITUDE, 0.0), 1e-9)
        assertTrue(activity.isFinishing)
    }

    @After
    fun tearDown() {
        // the picked place is kept among the recent places, which outlive this test
        RecentlyUsedLocations().clear()
        // the points database outlives this test
        val db = DatabaseProvider.getDatabase()
        db.delete("waypoints", "parent_id = ?", arrayOf(folderId.toString()))
        db.delete("groups", "_id = ?", arrayOf(folderId.toString()))
    }

    private fun store(name: String, lat: Double) {
        DatabaseProvider.getDatabase().insert("waypoints", null, ContentValues().apply {
            put("parent_id", folderId)
            put("name", name)
            put("latitude", lat)
            put("longitude", 14.0)
        })
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
