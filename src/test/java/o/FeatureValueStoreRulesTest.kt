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
 * deleteItem, removeLayer on ProjectDb): each value read back in its column's type, a value of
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
    fun valuesReadBackInTheirColumnsTypeAndUnknownColumnsLeftOut() {
        val layer = treesLayer()
        val tree = GeoItem()
        tree.setValue("name", 12)
        tree.setValue("count", "7")
        tree.setValue("height", "4.5")
        tree.setValue("colour", "green")
        tree.geometry = MapContext(Coordinate(14.42, 50.08))
        assertTrue(project.insertItem(layer, tree))

        val read = project.getDb().loadItem(layer, tree.id)!!
        assertEquals("12", read.getValue("name"))
        assertEquals(7L, read.getValue("count"))
        assertEquals(4.5, read.getValue("height"))
        assertNull(read.getValue("colour"))
        assertNull(project.getDb().loadItem(layer, tree.id + 1))
    }

    @Test
    fun updateChangesOnlyTheValuesItHolds() {
        val layer = treesLayer()
        val tree = insert(layer, "Oak", 3L)
        val other = insert(layer, "Pine", 5L)

        val change = GeoItem(tree.id, MapContext(Coordinate(15.0, 49.0)))
        change.setValue("COUNT", 4L)
        assertTrue(project.updateItem(layer, change))

        assertEquals(2, project.countItems(layer, null))
        val read = project.getDb().loadItem(layer, tree.id)!!
        assertEquals("Oak", read.getValue("name"))
        assertEquals(4L, read.getValue("count"))
        assertEquals(15.0, read.geometry!!.coordinates()[0].x, 1e-9)
        assertEquals(5L, project.getDb().loadItem(layer, other.id)!!.getValue("count"))
    }

    @Test
    fun deleteTakesOnlyItsFeature() {
        val layer = treesLayer()
        val oak = insert(layer, "Oak", 3L)
        val pine = insert(layer, "Pine", 5L)

        project.deleteItem(layer, oak.id)
        assertNull(project.getDb().loadItem(layer, oak.id))
        assertEquals("Pine", project.getDb().loadItem(layer, pine.id)!!.getValue("name"))

        project.deleteItem(layer, 999L)
        assertEquals(1, project.countItems(layer, null))
    }

    @Test
    fun removedLayerTakesItsTableAndLayerValues() {
        val layer = treesLayer()
        insert(layer, "Oak", 3L)
        val db = project.getDb()
        db.setAttributeValue("trees", "surveyor", "Ann")

        assertTrue(project.removeLayer(layer))
        assertFalse(db.hasTable("trees"))
        assertTrue(db.getTables().isEmpty())
        assertNull(db.getAttributeValue("trees", "surveyor"))
        assertFalse(project.getLayers().contains(layer))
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
