package o

import app.LayerDb
import app.ReservedColumn
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The box queries of a project's layer (Project.countItems, findItemsInBox, findItemsById,
 * getLayerBounds on ProjectDb): a box takes only the features whose box meets it, the search
 * for lines finds nothing in a point layer, ids that are no feature are left out, and the
 * bounds of an empty layer are none.
 */
@RunWith(RobolectricTestRunner::class)
class LayerBoxQueryRulesTest {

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
    fun boxCountsAndFindsOnlyTheFeaturesItMeets() {
        val layer = layer("trees", GeometryType.POINT)
        val prague = insert(layer, MapContext(Coordinate(14.42, 50.08)))
        insert(layer, MapContext(Coordinate(16.60, 49.19)))
        val box = GeoBounds(14.0, 50.0, 15.0, 51.0)

        assertEquals(2, project.countItems(layer, null))
        assertEquals(1, project.countItems(layer, box))
        assertEquals(listOf(prague.id), project.findItemsInBox(layer, box, false).getIds())
        assertEquals(0, project.countItems(layer, GeoBounds(0.0, 0.0, 1.0, 1.0)))
    }

    @Test
    fun lineSearchSkipsPointLayersAndMeetsALineCrossingTheBox() {
        val points = layer("trees", GeometryType.POINT)
        insert(points, MapContext(Coordinate(14.42, 50.08)))
        val box = GeoBounds(14.0, 50.0, 15.0, 51.0)
        assertTrue(project.findItemsInBox(points, box, true).isEmpty())

        val lines = layer("roads", GeometryType.LINESTRING)
        // no vertex in the box, the line passes through it
        val road = insert(lines, LineStringGeometry(arrayOf(Coordinate(13.0, 50.5), Coordinate(16.0, 50.5))))
        assertEquals(listOf(road.id), project.findItemsInBox(lines, box, true).getIds())
    }

    @Test
    fun idsThatAreNoFeatureAreLeftOut() {
        val layer = layer("trees", GeometryType.POINT)
        val a = insert(layer, MapContext(Coordinate(14.42, 50.08)))
        val b = insert(layer, MapContext(Coordinate(16.60, 49.19)))

        val found = project.findItemsById(layer, IdList(longArrayOf(b.id, 999L, a.id)))
        assertEquals(listOf(b.id, a.id), found.getIds())
    }

    @Test
    fun boundsAreSouthWestAndNorthEastAndNoneForAnEmptyLayer() {
        val layer = layer("trees", GeometryType.POINT)
        assertNull(project.getLayerBounds(layer))

        insert(layer, MapContext(Coordinate(14.42, 50.08)))
        insert(layer, MapContext(Coordinate(16.60, 49.19)))
        val bounds = project.getLayerBounds(layer)!!
        assertEquals(49.19, bounds[0].lat, 1e-9)
        assertEquals(14.42, bounds[0].lon, 1e-9)
        assertEquals(50.08, bounds[1].lat, 1e-9)
        assertEquals(16.60, bounds[1].lon, 1e-9)
    }

    private fun layer(id: String, type: GeometryType): LayerDb {
        val scheme = LayerScheme()
        scheme.setIdColumn(ReservedColumn.ID.name)
        scheme.addAttribute(SchemeAttribute("name", "Name", AttributeType.STRING))
        scheme.addGeometry(ReservedColumn.GEOMETRY.name, type)
        project.updateLayerDb(LayerDb(id = id, layerId = id, scheme = scheme))
        return project.getLayerDb(id)
    }

    private fun insert(layer: LayerDb, geometry: Geometry): GeoItem = GeoItem().also {
        it.geometry = geometry
        assertTrue(project.insertItem(layer, it))
    }

    @After
    fun tearDown() = removeProjects()

    private fun removeProjects() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
