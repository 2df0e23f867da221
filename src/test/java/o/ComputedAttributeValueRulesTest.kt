package o

import app.LayerDb
import app.ReservedColumn
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The value of a computed attribute (Project.getAttributeValue on
 * ProjectDb.calculateAttributeValue): measured from the feature's geometry for the measured
 * types, else the value set for the layer (only that layer), else the attribute's default; a
 * height the point lacks, or no feature, falls back the same way.
 */
@RunWith(RobolectricTestRunner::class)
class ComputedAttributeValueRulesTest {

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
    fun measuredTypesComeFromTheGeometry() {
        val layer = layer("roads")
        val road = GeoItem(geometry = LineStringGeometry(arrayOf(Coordinate(3.0, 4.0), Coordinate(0.0, 0.0))))
        val length = ComputedAttribute("len", "Length", AttributeType.LENGTH, "-1")
        project.setAttributeValue("roads", "len", "99")

        assertEquals("5.0", project.getAttributeValue(road, length, layer))
        val y = ComputedAttribute("y", "Y", AttributeType.COORDINATE_Y, "-1")
        assertEquals("4.0", project.getAttributeValue(road, y, layer))
        val z = ComputedAttribute("z", "Z", AttributeType.COORDINATE_Z, "-1")
        val hill = GeoItem(geometry = MapContext(Coordinate(14.0, 50.0, 312.5)))
        assertEquals("312.5", project.getAttributeValue(hill, z, layer))
    }

    @Test
    fun missingMeasureFallsBackToTheLayersValueThenTheDefault() {
        val layer = layer("trees")
        val tree = GeoItem(geometry = MapContext(Coordinate(14.42, 50.08)))
        val z = ComputedAttribute("z", "Z", AttributeType.COORDINATE_Z, "0")
        assertEquals("0", project.getAttributeValue(tree, z, layer))

        project.setAttributeValue("trees", "z", "250")
        assertEquals("250", project.getAttributeValue(tree, z, layer))
        val length = ComputedAttribute("z", "Length", AttributeType.LENGTH, "0")
        assertEquals("250", project.getAttributeValue(null, length, layer))
    }

    @Test
    fun layersValueBelongsToItsLayerOnly() {
        val trees = layer("trees")
        val roads = layer("roads")
        val surveyor = ComputedAttribute("surveyor", "Surveyor", AttributeType.STRING, "nobody")
        project.setAttributeValue("trees", "surveyor", "Ann")
        project.setAttributeValue("trees", "surveyor", "Bob")

        assertEquals("Bob", project.getAttributeValue(GeoItem(), surveyor, trees))
        assertEquals("nobody", project.getAttributeValue(GeoItem(), surveyor, roads))
    }

    private fun layer(id: String): LayerDb {
        val scheme = LayerScheme()
        scheme.setIdColumn(ReservedColumn.ID.name)
        scheme.addAttribute(SchemeAttribute("name", "Name", AttributeType.STRING))
        scheme.addGeometry(ReservedColumn.GEOMETRY.name, GeometryType.POINT)
        project.updateLayerDb(LayerDb(id = id, layerId = id, scheme = scheme))
        return project.getLayerDb(id)
    }

    @After
    fun tearDown() = removeProjects()

    private fun removeProjects() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
