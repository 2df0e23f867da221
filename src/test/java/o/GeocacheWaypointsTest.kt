package o

import app.Group

import android.content.ContentValues
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * A geocache point with two waypoints, opened on the point screen the way a point list opens it
 * (RecordEditor -> PointEditor -> WaypointActivity): the screen's waypoints page
 * (o/WaypointsListFragment) lists the geocache's waypoints by name.
 */
@RunWith(RobolectricTestRunner::class)
class GeocacheWaypointsTest {

    private var pointId = -1L
    private var folderId = -1L

    @Before
    fun setUp() = removeProjects()

    @Test
    fun geocacheWaypointsListedOnPointScreen() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()

        folderId = FolderRegistry.getInstance(FolderRegistry.TYPE_POINTS).insertFolder(Group { it.name = "Caches" })
        DbTransaction.commit()
        val db = DatabaseProvider.getDatabase()
        pointId = db.insert("waypoints", null, ContentValues().apply {
            put("parent_id", folderId)
            put("name", "Old oak cache")
            put("latitude", 50.1)
            put("longitude", 14.4)
        })
        val point = RecordStore.get(db, pointId) as ProfileRecord
        point.gcData = EventData().apply {
            waypoints.add(EventBuilder("Parking", Location2(50.11, 14.41)))
            waypoints.add(EventBuilder("Final", Location2(50.12, 14.42)))
        }

        RecordEditor.open(main, point, false, null)
        val intent = shadowOf(main).nextStartedActivity
        val screen = Robolectric.buildActivity(WaypointActivity::class.java, intent).setup().get()
        screen.selectPage(16L)
        ShadowLooper.idleMainLooper()

        val page = screen.getFragmentById(16L) as WaypointsListFragment
        val list = page.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        val names = (0 until list.adapter!!.itemCount).map { i ->
            (list.adapter as WaypointAdapter).findItem(i, true)!!.getTitleText().toString()
        }
        assertEquals(listOf("Parking", "Final"), names)
    }

    @After
    fun tearDown() {
        val db = DatabaseProvider.getDatabase()
        if (pointId >= 0) db.delete("waypoints", "_id = ?", arrayOf(pointId.toString()))
        if (folderId >= 0) db.delete("groups", "_id = ?", arrayOf(folderId.toString()))
        removeProjects()
    }

    // the main screen leaves a project behind (free limit: one project)
    private fun removeProjects() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
