package o

import app.Group

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * The geocache waypoint editor (`WaypointEditDialog` in the point screen's drawer): a name left
 * empty saves nothing; a place picked for the waypoint (the location picker's answer to its request
 * 20220) fills the description with the place's name only while the description is empty; a
 * cancelled pick or an answer to another request changes neither the description nor the point.
 */
@RunWith(RobolectricTestRunner::class)
class WaypointEditRulesTest {

    private var pointId = -1L
    private var folderId = -1L
    private val controllers = ArrayList<ActivityController<out Activity>>()

    @Before
    fun setUp() = removeProjects()

    @Test
    fun emptyNameSavesNothing() {
        val (screen, editor) = openEditor()
        val view = editor.requireView()
        view.findViewById<EditText>(R.id.edit_text_name).setText("  ")
        view.findViewById<EditText>(R.id.edit_text_description).setText("behind the wall")
        save(editor)
        assertEquals("Old hut", screen.getWaypoint().name)
        assertEquals(null, screen.getWaypoint().getParameter(30)?.takeIf { it.isNotEmpty() })
        assertEquals(null, editor.collectWaypoint(true))
    }

    @Test
    fun pickedPlaceFillsOnlyAnEmptyDescription() {
        val (_, editor) = openEditor()
        val description = editor.requireView().findViewById<EditText>(R.id.edit_text_description)

        // an empty description takes the picked place's name
        description.setText("")
        EventBus.getDefault().post(EventBusEvents.ActivityResultEvent(20220, Activity.RESULT_OK, place(50.5, 15.75, "Stone bridge")))
        ShadowLooper.idleMainLooper()
        assertEquals("Stone bridge", description.text.toString())

        // a typed description stays
        description.setText("under the arch")
        EventBus.getDefault().post(EventBusEvents.ActivityResultEvent(20220, Activity.RESULT_OK, place(50.75, 15.25, "Chapel")))
        ShadowLooper.idleMainLooper()
        assertEquals("under the arch", description.text.toString())
    }

    @Test
    fun cancelledPickOrOtherRequestChangesNothing() {
        val (screen, editor) = openEditor()
        val description = editor.requireView().findViewById<EditText>(R.id.edit_text_description)
        description.setText("")
        EventBus.getDefault().post(EventBusEvents.ActivityResultEvent(20220, Activity.RESULT_CANCELED, place(50.5, 15.75, "Stone bridge")))
        EventBus.getDefault().post(EventBusEvents.ActivityResultEvent(20221, Activity.RESULT_OK, place(50.5, 15.75, "Stone bridge")))
        ShadowLooper.idleMainLooper()
        assertEquals("", description.text.toString())

        save(editor)
        assertEquals(50.25, screen.getWaypoint().location.latitude, 1e-9)
        assertEquals(15.5, screen.getWaypoint().location.longitude, 1e-9)
    }

    // the location picker's answer: the place [name] at [lat], [lon] from the coordinates source
    private fun place(lat: Double, lon: Double, name: String): Intent = Intent()
        .putExtra(AddressPickerData.EXTRA_POINT, TrackPoint(lat, lon).getAsBytes())
        .putExtra(AddressPickerData.EXTRA_NAME, name)
        .putExtra(AddressPickerData.EXTRA_SOURCE, 10103)

    private fun save(editor: WaypointEditDialog) {
        editor.requireView().findViewById<ButtonsBar>(R.id.buttons_bar).getChildAt(2).performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }

    // a stored geocache point's screen with its waypoint editor open in the drawer (as the screen
    // puts it back when recreated)
    private fun openEditor(): Pair<WaypointActivity, WaypointEditDialog> {
        val mainController = Robolectric.buildActivity(MainActivityGis::class.java).setup()
        controllers.add(mainController)
        val main = mainController.get()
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
        point.gcData = EventData()
        RecordEditor.open(main, point, false, null)
        val intent = shadowOf(main).nextStartedActivity
        val first = Robolectric.buildActivity(WaypointActivity::class.java, intent).create().start().resume()
        val state = Bundle()
        first.saveInstanceState(state)
        state.putByteArray("wptGcNew", point.getAsBytes())
        first.pause().stop().destroy()
        val controller = Robolectric.buildActivity(WaypointActivity::class.java, intent)
        controllers.add(controller)
        val screen = controller.create(state).start().restoreInstanceState(state).postCreate(state).resume().get()
        ShadowLooper.idleMainLooper()
        val editor = screen.supportFragmentManager.findFragmentByTag(WaypointEditDialog::class.java.name) as WaypointEditDialog?
        assertNotNull(editor)
        return screen to editor!!
    }

    @After
    fun tearDown() {
        for (c in controllers.asReversed()) runCatching { c.pause().stop().destroy() }
        val db = DatabaseProvider.getDatabase()
        if (pointId >= 0) db.delete("waypoints", "_id = ?", arrayOf(pointId.toString()))
        if (folderId >= 0) db.delete("groups", "_id = ?", arrayOf(folderId.toString()))
        removeProjects()
    }

    private fun removeProjects() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
