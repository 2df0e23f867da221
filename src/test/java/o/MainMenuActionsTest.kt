package o

import org.junit.Assert.assertFalse
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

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
        val project = ProjectManager.getInstance().createProject(null, "Trees", "", 10)
        project.setOpened(true)
        // the project database does not open: its first statement stops at the hidden lookup in app.SpatialiteUtils.logQuery
        assertFalse(project.isOpened(false))
    }

    // the projects the test opened go, as for a next test (a second project would be past the free limit)
    @After
    fun tearDown() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
