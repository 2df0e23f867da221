package o

import app.Group

import android.content.ContentValues
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * A point stored in the points table ("waypoints") of the points database, opened for editing the
 * way the point lists open it (RecordEditor -> PointEditor -> WaypointActivity), shows its name and
 * coordinates; its name is changed there and saved with the screen's Save action, and reads back
 * from the database with the new name.
 */
@RunWith(RobolectricTestRunner::class)
class PointscreenEditNameTest {

    @Before
    fun setUp() = removeProjects()

    @Test
    fun storedPointIsShownAndItsNameEdited() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()

        // a point stored in a folder of the points database
        val folderId = FolderRegistry.getInstance(FolderRegistry.TYPE_POINTS).insertFolder(Group { it.name = "Cafes" })
        DbTransaction.commit()
        val db = DatabaseProvider.getDatabase()
        val id = db.insert("waypoints", null, ContentValues().apply {
            put("parent_id", folderId)
            put("name", "Old mill")
            put("latitude", 49.5)
            put("longitude", 16.25)
        })
        val point = RecordStore.get(db, id) as ProfileRecord

        // opened for editing as a point list does it
        RecordEditor.open(main, point, true, null)
        val intent = shadowOf(main).nextStartedActivity
        val screen = Robolectric.buildActivity(WaypointActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()

        val page = screen.infoFragment.requireView()
        val name = page.findViewById<EditText>(R.id.edit_text_name)
        assertEquals("Old mill", name.text.toString())
        assertEquals(CoordinateFormatter2.formatLatLon(49.5, 16.25, false).toString(),
            page.findViewById<TextView>(R.id.text_view_coordinates).text.toString())

        // the name is changed and saved with the screen's Save action
        name.setText("New mill")
        assertTrue(shadowOf(screen).clickMenuItem(1401))
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

        assertTrue(screen.isFinishing)
        val stored = RecordStore.get(db, id)!!
        assertEquals("New mill", stored.name)
        assertEquals(49.5, (stored as ProfileRecord).location.latitude, 1e-9)
        assertEquals(folderId, ServiceHolder.instance.get().getFolderId(id))
    }

    @Test
    fun tagsOfAPoiPointAreShownAgainAfterEditing() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()

        // a point of a points-of-interest database, with its tags
        val folderId = FolderRegistry.getInstance(FolderRegistry.TYPE_POINTS).insertFolder(Group { it.name = "Cafes" })
        DbTransaction.commit()
        val db = DatabaseProvider.getDatabase()
        val id = db.insert("waypoints", null, ContentValues().apply {
            put("parent_id", folderId)
            put("name", "Old mill")
            put("latitude", 49.5)
            put("longitude", 16.25)
        })
        val point = RecordStore.get(db, id) as ProfileRecord
        point.setParameter(13, "{\"tags\":{\"amenity\":\"cafe\"}}")

        // shown, switched to edit mode and back to normal mode
        RecordEditor.open(main, point, false, null)
        val screen = Robolectric.buildActivity(WaypointActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        ShadowLooper.idleMainLooper()
        val info = screen.infoFragment
        info.applyMode(WaypointScreen.WPT_MODE.EDIT)
        info.applyMode(WaypointScreen.WPT_MODE.NORMAL)

        // its one tag is listed once
        val tags = info.requireView().findViewById<LinearLayout>(R.id.linear_layout_static_params)
        assertEquals(1, tags.childCount)
    }

    @After
    fun tearDown() = removeProjects()

    // the main screen leaves a project behind (free limit: one project)
    private fun removeProjects() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
