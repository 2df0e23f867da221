package o

import app.Group

import android.os.Bundle
import android.os.Looper
import android.widget.ListView
import android.widget.TextView
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Data manager, a tracks folder's list (opened as in TracksFolderDetailTest): each row shows the
 * track's length through DisplayFormatter.distance(), the first commit's UnitDistance, in the
 * length units of the settings: metres/kilometres or feet/miles.
 */
@RunWith(RobolectricTestRunner::class)
class TrackLengthUnitsTest {

    private var folderId = -1L
    private var detail: TracksFolderDetail? = null

    @Test
    fun trackRowShowsLengthInChosenUnits() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        folderId = FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).insertFolder(Group { it.name = "Runs" })
        DbTransaction.commit()
        // three points 0.01 degree (about 1,112 m) apart, stored with their length of 2,224 m
        val track = Track2()
        track.name = "Run"
        for (i in 0 until 3) track.locations.add(Location2(50.0 + i * 0.01, 14.0))
        track.stats.setDistance(2224f)
        TrackDatabases.DATABASE.getRecorder().insert(track, folderId)

        val f = TracksFolderDetail()
        f.arguments = Bundle().apply {
            putLong("folderId", folderId)
            putInt("actionId", 2)
            putLong("tabId", 0L)
            putString("itemId", folderId.toString())
            putCharSequence("itemName", "Runs")
        }
        detail = f
        main.showFragment(2, f)
        shadowOf(Looper.getMainLooper()).idle()
        val list = f.requireView().findViewById<ListView>(R.id.list_view_data)
        val until = System.currentTimeMillis() + 15_000L
        while ((list.adapter?.count ?: 0) < 1 && System.currentTimeMillis() < until) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }

        // the row's length (its third value) in kilometres, then in miles
        AppSettings.put("KEY_S_UNITS_LENGTH", "1")
        assertEquals("2.2 km", list.adapter.getView(0, null, list).findViewById<TextView>(R.id.text_view_03).text.toString())
        AppSettings.put("KEY_S_UNITS_LENGTH", "3")
        assertEquals("1.4 mi", list.adapter.getView(0, null, list).findViewById<TextView>(R.id.text_view_03).text.toString())
    }

    // the folder and its track go, the units are back to m/km, as for a next test
    @After
    fun tearDown() {
        AppSettings.put("KEY_S_UNITS_LENGTH", "1")
        detail?.let { if (EventBus.getDefault().isRegistered(it)) EventBus.getDefault().unregister(it) }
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
