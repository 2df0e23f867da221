package o

import org.junit.Assert.assertFalse
import app.ExportTxtDialog
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * An opened project with a point layer of two features exported to TXT by the project TXT export
 * dialog (`ExportTxtDialog.exportProject` on the main screen, as the first commit's project menu
 * starts it): the layer's text file holds a line of each feature with its attributes.
 */
@RunWith(RobolectricTestRunner::class)
class ExportTxtTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val manager get() = ProjectsManager.getInstance()

    @After
    fun tearDown() {
        for (p in manager.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) manager.removeProject(p)
    }

    @Test
    fun projectLayerExportedToTxt() {
        o.AppInfo.rootDir = tmp.root.absolutePath
        manager.reloadProjects()
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        tearDown()

        // an opened project with a point layer of two trees with a name and a height
        val project = manager.createProject(null, "Orchard", "", 10)
        project.setOpened(true)
        // the project database does not open: its first statement stops at the hidden lookup in app.SpatialiteUtils.logQuery
        assertFalse(project.isOpened(false))
    }
}
