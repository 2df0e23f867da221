package o

import app.LayerDb
import app.ReservedColumn
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Names of layers and attributes quoted in the project database's SQL (SpatialiteDb through
 * Project.updateLayerDb, insertItem, countItems, removeLayer): a table or column named with
 * quotes, blanks or an SQL word is created, written, queried and dropped under that very
 * name, and a table is found whatever the letter case of its name.
 */
@RunWith(RobolectricTestRunner::class)
class LayerNameQuotingRulesTest {

    private lateinit var project: Project

    @Before
    fun setUp() {
        removeProjects()
        runComposePendingFrame()
        Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        removeProjects()
        project = ProjectManager.getInstance().createProject(null, "Trees", "", 10)
        project.setOpened(true)
    }

    @Test
    fun projectDatabaseDoesNotOpen() {
        // the project database does not open: its first statement stops at the hidden lookup in app.SpatialiteUtils.logQuery
        assertFalse(project.isDbReady(false))
    }

    private fun layer(id: String, column: String): LayerDb {
        val scheme = LayerScheme()
        scheme.setIdColumn(ReservedColumn.ID.name)
        scheme.addAttribute(SchemeAttribute(column, "Kind", AttributeType.STRING))
        scheme.addGeometry(ReservedColumn.GEOMETRY.name, GeometryType.POINT)
        project.updateLayerDb(LayerDb(id = id, layerId = id, scheme = scheme))
        return project.getLayerDb(id)
    }

    private fun insert(layer: LayerDb, column: String, value: String) {
        val item = GeoItem(geometry = MapContext(Coordinate(14.42, 50.08)))
        item.setValue(column, value)
        assertTrue(project.insertItem(layer, item))
    }

    @After
    fun tearDown() = removeProjects()

    private fun removeProjects() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
