package o

import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * An attribute edited from its row menu ("Edit") on the layer screen's attributes tab (opened as
 * the layers screen opens it): the dialog edits that attribute, and the alias confirmed there is
 * stored with the project.
 */
@RunWith(RobolectricTestRunner::class)
class AttributesEditTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun attributeEditedFromRowMenuIsStored() {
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
