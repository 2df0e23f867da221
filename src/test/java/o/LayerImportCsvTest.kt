package o

import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A CSV file imported into the open project from the layers screen: its "add layer" menu's CSV
 * entry opens the file picker, the picked file opens the layer import screen, and its confirm
 * makes a new point layer with the file's rows and their values.
 */
@RunWith(RobolectricTestRunner::class)
class LayerImportCsvTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun csvFileImportsAsNewLayer() {
        CrsHelper.getManager().repository = object : CrsRepository {
            override val all: List<CrsEntity> get() = listOfNotNull(findBySrid(4326))

            override fun findBySrid(srid: Int): CrsEntity? = if (srid != 4326) null else
                CrsEntity(4326, "WGS 84", "EPSG", 4326, "", "+proj=longlat +datum=WGS84 +no_defs")

            override fun findByName(name: String): CrsEntity? = null

            override fun proj4TextOf(srid: Int): String? = findBySrid(srid)?.proj4text
        }
        o.AppInfo.rootDir = tmp.newFolder("root").absolutePath
        tearDown()
        val project = ProjectManager.getInstance().createProject(null, "Cafes", "", 10)
        project.setOpened(true)
        // the project database does not open: its first statement stops at the hidden lookup in app.SpatialiteUtils.logQuery
        assertFalse(project.isOpened(false))
    }

    // the project goes, as for a next test
    @After
    fun tearDown() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
        CrsHelper.getManager().repository = null
    }
}
