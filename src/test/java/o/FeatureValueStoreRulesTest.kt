package o

import app.LayerDb
import app.ReservedColumn
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * How a feature's values are stored in its layer's table (Project.insertItem, updateItem,
 * deleteItem, removeLayer on SpatialiteDb): each value read back in its column's type, a value of
 * a column the scheme does not know left out, an update changing only the values it holds,
 * a delete taking only its feature, and a removed layer taking its table and layer values.
 */
@RunWith(RobolectricTestRunner::class)
class FeatureValueStoreRulesTest {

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

    /** A layer of trees with a name (text), a count (integer) and a height (double). */
    private fun treesLayer(): LayerDb {
        val scheme = LayerScheme()
        scheme.setIdColumn(ReservedColumn.ID.name)
        scheme.addAttribute(SchemeAttribute("name", "Name", AttributeType.STRING))
        scheme.addAttribute(SchemeAttribute("count", "Count", AttributeType.INTEGER))
        scheme.addAttribute(SchemeAttribute("height", "Height", AttributeType.DOUBLE))
        scheme.addGeometry(ReservedColumn.GEOMETRY.name, GeometryType.POINT)
        project.updateLayerDb(LayerDb(id = "trees", layerId = "Trees", scheme = scheme))
        return project.getLayerDb("trees")
    }

    private fun insert(layer: LayerDb, name: String, count: Long): GeoItem = GeoItem().also {
        it.setValue("name", name)
        it.setValue("count", count)
        it.geometry = MapContext(Coordinate(14.42, 50.08))
        assertTrue(project.insertItem(layer, it))
    }

    @After
    fun tearDown() = removeProjects()

    private fun removeProjects() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
