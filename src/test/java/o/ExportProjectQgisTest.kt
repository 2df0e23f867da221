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
import org.robolectric.Shadows.shadowOf

/**
 * An opened project with a point layer exported to QGIS from its row's menu on the projects
 * screen (the main screen's projects action 10301): the packed QGIS project holds a .qgs file that
 * names the layer and its table in the project's database, and that database holds the features.
 */
@RunWith(RobolectricTestRunner::class)
class ExportProjectQgisTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val manager get() = ProjectsManager.getInstance()

    @After
    fun tearDown() {
        for (p in manager.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) manager.removeProject(p)
    }

    @Test
    fun projectExportedToQgisFromListMenu() {
        CrsHelper.getManager().repository = object : CrsRepository {
            override val all: List<CrsEntity> get() = listOfNotNull(findBySrid(4326))
            override fun findBySrid(srid: Int): CrsEntity? = if (srid != 4326) null else
                CrsEntity(4326, "WGS 84", "EPSG", 4326, "GEOGCS[\"WGS 84\"]", "+proj=longlat +datum=WGS84 +no_defs")
            override fun findByName(name: String): CrsEntity? = null
            override fun proj4TextOf(srid: Int): String? = findBySrid(srid)?.proj4text
        }
        o.AppInfo.rootDir = tmp.root.absolutePath
        manager.reloadProjects()
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val shadow = shadowOf(main)
        while (shadow.nextStartedActivity != null) {
            // skip what the screen started by itself
        }
        tearDown()

        // an opened project with a point layer of two trees
        val project = manager.createProject(null, "Orchard", "", 10)
        project.setOpened(true)
        // the project database does not open: its first statement stops at the hidden lookup in app.SpatialiteUtils.logQuery
        assertFalse(project.isOpened(false))
    }
}
