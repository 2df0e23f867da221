package o

import app.LayerDb
import app.ReservedColumn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.w3c.dom.Element
import java.io.File
import javax.xml.parsers.DocumentBuilderFactory

/**
 * A data layer of a project exported to KML the way the KML export dialog does it (KmlExport of
 * the project into the export folder, EPSG:4326): read back as XML, the file holds a Placemark a
 * feature with its point and the same attribute values in its SchemaData.
 */
@RunWith(RobolectricTestRunner::class)
class ExportKmlTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun layerExportedToKmlReadsBack() {
        val project = Project("kml_trees", null, "Trees", "", 10)
        // the projects' folder outlives a test class: start from an empty project
        project.getProjectDir().let { it.deleteRecursively(); it.mkdirs() }
        val db = project.getDb()
        assertTrue(db.isOpen() || db.open())
        val scheme = LayerScheme()
        scheme.setIdColumn(ReservedColumn.ID.name)
        scheme.addAttribute(SchemeAttribute("name", "Name", AttributeType.STRING))
        scheme.addAttribute(SchemeAttribute("height", "Height", AttributeType.DOUBLE))
        scheme.addAttribute(SchemeAttribute("count", "Count", AttributeType.INTEGER))
        scheme.addGeometry(ReservedColumn.GEOMETRY.name, GeometryType.POINT)
        scheme.setCrsId(4326)
        val layer = LayerDb(id = "trees", layerId = "Trees", scheme = scheme)
        db.refreshLayer(layer)
        addTree(project, layer, "Oak & Co", 21.5, 3, 14.42, 50.08)
        addTree(project, layer, "Lípa", 12.25, 7, 16.6, 49.2)

        val dir = tmp.newFolder("export")
        var lastProgress = -1
        val result = KmlExport(project, dir).export(layer, "trees.kml", 4326, false, object : Project.ProgressListener {
            override fun onMessage(msg: String) {}

            override fun onProgress(progress: Int) {
                lastProgress = progress
            }
        })
        assertTrue(result.message.toString(), result.isSuccess)
        assertEquals(100, lastProgress)

        val doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(File(dir, "trees.kml"))
        assertEquals("kml", doc.documentElement.tagName)
        val fields = doc.getElementsByTagName("SimpleField")
        assertEquals(listOf("name" to "string", "height" to "double", "count" to "int"),
                (0 until fields.length).map { (fields.item(it) as Element).let { f -> f.getAttribute("name") to f.getAttribute("type") } })
        val marks = doc.getElementsByTagName("Placemark")
        assertEquals(2, marks.length)
        val read = (0 until marks.length).map { i ->
            val mark = marks.item(i) as Element
            val data = mark.getElementsByTagName("SimpleData")
            val values = (0 until data.length).associate { (data.item(it) as Element).let { d -> d.getAttribute("name") to d.textContent } }
            val point = mark.getElementsByTagName("Point").item(0) as Element
            val coords = point.getElementsByTagName("coordinates").item(0).textContent.trim().split(",").map { it.toDouble() }
            Triple(mark.getElementsByTagName("name").item(0).textContent, values, coords)
        }
        assertEquals("Oak & Co", read[0].first)
        assertEquals(mapOf("name" to "Oak & Co", "height" to "21.5", "count" to "3"), read[0].second)
        assertEquals(14.42, read[0].third[0], 1e-9)
        assertEquals(50.08, read[0].third[1], 1e-9)
        assertEquals(mapOf("name" to "Lípa", "height" to "12.25", "count" to "7"), read[1].second)
        assertEquals(16.6, read[1].third[0], 1e-9)
        assertEquals(49.2, read[1].third[1], 1e-9)
        db.close()
    }

    private fun addTree(project: Project, layer: LayerDb, name: String, height: Double, count: Int,
                        lon: Double, lat: Double) {
        val item = GeoItem()
        item.setValue("name", name)
        item.setValue("height", height)
        item.setValue("count", count)
        item.geometry = MapContext(Coordinate(lon, lat))
        assertTrue(project.insertItem(layer, item))
    }
}
