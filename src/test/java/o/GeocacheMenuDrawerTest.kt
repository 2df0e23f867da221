package o

import android.content.ContentValues
import app.Group
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowLooper

/**
 * A stored geocache's point screen: its "geocache" menu item (1344) adds the geocache menu,
 * MainMenuPanel, to the screen; building the menu's rows stops at MainMenuPanel.addItem's hidden
 * lookup (the log trackable row).
 */
@RunWith(RobolectricTestRunner::class)
class GeocacheMenuDrawerTest {

    private var pointId = -1L
    private var folderId = -1L

    @Before
    fun setUp() = removeProjects()

    @Test
    fun geocacheMenuItemAddsMainMenuPanelThatStopsAtItsRowsLookup() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()

        folderId = FolderRegistry.getInstance(FolderRegistry.TYPE_POINTS).insertFolder(Group { it.name = "Caches" })
        DbTransaction.commit()
        val db = DatabaseProvider.getDatabase()
        pointId = db.insert("waypoints", null, ContentValues().apply {
            put("parent_id", folderId)
            put("name", "Old mill cache")
            put("latitude", 50.1)
            put("longitude", 14.4)
        })
        val point = RecordStore.get(db, pointId) as ProfileRecord
        point.gcData = EventData()

        RecordEditor.open(main, point, false, null)
        val intent = shadowOf(main).nextStartedActivity
        val screen = Robolectric.buildActivity(WaypointActivity::class.java, intent).create().start().resume().get()

        screen.onOptionsItemSelected(RoboMenuItem(1344))
        // building the menu's rows stops at MainMenuPanel.addItem's hidden lookup (the log trackable row)
        val failure = runCatching { ShadowLooper.idleMainLooper() }.exceptionOrNull()
        assertNotNull(failure)
        assertTrue(failure!!.stackTraceToString().contains("MainMenuPanel.addItem"))
        assertTrue(screen.supportFragmentManager.fragments.any { it is MainMenuPanel })
    }

    @After
    fun tearDown() {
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
