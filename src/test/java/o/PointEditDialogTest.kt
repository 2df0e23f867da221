package o

import app.Group

import android.content.ContentValues
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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
 * A stored geocache point opened on the point screen (RecordEditor -> PointEditor -> WaypointActivity) whose
 * screen is recreated while its waypoint editor was open: the screen puts the waypoint editor
 * (WaypointEditDialog) back into its drawer; the name is changed there and saved with the editor's
 * save button, and the point screen holds the point with the new name.
 */
@RunWith(RobolectricTestRunner::class)
class PointEditDialogTest {

    private var pointId = -1L
    private var folderId = -1L

    @Before
    fun setUp() = removeProjects()

    @Test
    fun waypointEditedInDrawerReachesPointScreen() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()

        // a point stored in a folder of the points database
        folderId = FolderRegistry.getInstance(FolderRegistry.TYPE_POINTS).insertFolder(Group { it.name = "Huts" })
        DbTransaction.commit()
        val db = DatabaseProvider.getDatabase()
        pointId = db.insert("waypoints", null, ContentValues().apply {
            put("parent_id", folderId)
            put("name", "Old hut")
            put("latitude", 50.25)
            put("longitude", 15.5)
        })
        val point = RecordStore.get(db, pointId) as ProfileRecord
        // a geocache: the point screen has its waypoint drawer for geocaches only
        point.gcData = EventData()

        // the point screen, opened as a point list opens it, saves its state with a waypoint being edited
        RecordEditor.open(main, point, false, null)
        val intent = shadowOf(main).nextStartedActivity
        // (the screens are not laid out)
        val first = Robolectric.buildActivity(WaypointActivity::class.java, intent).create().start().resume()
        val state = Bundle()
        first.saveInstanceState(state)
        state.putByteArray("wptGcNew", point.getAsBytes())
        first.pause().stop().destroy()

        // recreated, the screen opens the waypoint editor in its drawer
        val screen = Robolectric.buildActivity(WaypointActivity::class.java, intent)
            .create(state).start().restoreInstanceState(state).postCreate(state).resume().get()
        ShadowLooper.idleMainLooper()
        val editor = screen.supportFragmentManager.findFragmentByTag(WaypointEditDialog::class.java.name) as WaypointEditDialog?
        assertNotNull(editor)
        val view = editor!!.requireView()
        val name = view.findViewById<EditText>(R.id.edit_text_name)
        assertEquals("Old hut", name.text.toString())

        // the name is changed and saved with the editor's save button
        name.setText("New hut")
        view.findViewById<ButtonsBar>(R.id.buttons_bar).getChildAt(2).performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

        // the point screen takes the edited waypoint in (its save to the database needs the
        // screen's info page, which the pager makes only when it is laid out, see above)
        assertEquals("New hut", screen.getWaypoint().name)
        assertEquals(50.25, screen.getWaypoint().location.latitude, 1e-9)
        assertTrue(screen.getWaypoint().gcData != null)
    }

    @Test
    fun latitudeTypedBackGivesShownPoint() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        // the waypoint editor's coordinates panel (typed coordinates) holding a point
        val view = View.inflate(main, R.layout.point_screen_menu_add_wpt, null)
        val panel = CoordinatesPanel(main, null, view, false)
        panel.setPoint(TrackPoint(50.25, 15.5), 10103, 20220)

        // the latitude is typed over, then typed back as it was shown
        val latitude = view.findViewById<EditText>(R.id.et_latitude)
        val shown = latitude.text.toString()
        latitude.setText("51.5")
        latitude.setText(shown)

        assertEquals(50.25, panel.getPoint(true)!!.latitude, 1e-9)
    }

    @Test
    fun typedLatitudeKeptWhenPanelIsMadeAnew() {
        // coordinates shown as plain degrees, the form the typed fields are read in
        PrefsRegistry.unitsCooLatLon.setValue("503")
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val view = View.inflate(main, R.layout.point_screen_menu_add_wpt, null)
        val panel = CoordinatesPanel(main, null, view, false)
        panel.setPoint(TrackPoint(50.25, 15.5), 10103, 20220)
        view.findViewById<EditText>(R.id.et_latitude).setText("51.5")
        val state = Bundle()
        panel.saveState(state)

        // the panel made anew with the saved state
        val again = CoordinatesPanel(main, null, View.inflate(main, R.layout.point_screen_menu_add_wpt, null), false)
        again.restoreState(state)

        assertEquals(51.5, again.getPoint(true)!!.latitude, 1e-9)
    }

    @After
    fun tearDown() {
        PrefsRegistry.unitsCooLatLon.reset()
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
