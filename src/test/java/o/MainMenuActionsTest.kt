package o

import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The main screen's menu action "layers" (10303), registered by the application at its start, is
 * found by its ID and, with a project opened, opens the layers screen.
 */
@RunWith(RobolectricTestRunner::class)
class MainMenuActionsTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun layersActionOpensLayersScreen() {
        o.AppInfo.rootDir = tmp.root.absolutePath
        val activity = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        ProjectManager.getInstance().createProject(null, "Trees", "", 10).setOpened(true)
        val shadow = shadowOf(activity)
        while (shadow.nextStartedActivity != null) {
            // skip what the screen started by itself
        }

        assertTrue(MenuRegistry.open(10303, activity))
        val started = shadow.nextStartedActivity
        assertEquals(LayersActivity::class.java.name, started?.component?.className)
    }

    // the projects the test opened go, as for a next test (a second project would be past the free limit)
    @After
    fun tearDown() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
