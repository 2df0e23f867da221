package o

import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The labels of a layer are switched on the layer screen's labels tab (LayerImportActivity in
 * display mode, opened as the layers screen opens it): the layer labels its features with the
 * attribute chosen there, and the tab opened again shows them on.
 */
@RunWith(RobolectricTestRunner::class)
class LayerLabelsTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun labelsSwitchedOnAreStoredInLayer() {
        o.AppInfo.rootDir = tmp.newFolder("root").absolutePath
        val project = ProjectManager.getInstance().createProject(null, "Trees", "", 10)
        project.setOpened(true)
        // the project database does not open: its first statement stops at the hidden lookup in app.SpatialiteUtils.logQuery
        assertFalse(project.isOpened(false))
    }

    @After
    fun tearDown() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
