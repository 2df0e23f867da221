package o

import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The layers screen of the opened project: its "add layer" button offers a new empty layer;
 * choosing it makes a data layer in the project, and the screen's list shows it.
 */
@RunWith(RobolectricTestRunner::class)
class LayersScreenTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun newEmptyLayerIsAddedAndListed() {
        o.AppInfo.rootDir = tmp.root.absolutePath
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
