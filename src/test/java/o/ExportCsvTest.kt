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
import java.io.File

/**
 * A data layer of a project exported to CSV the way the CSV export dialog does it (CsvExport of
 * the project, centre X and Y), then imported by the project database into a new layer: the new
 * layer has the same points and attribute values.
 */
@RunWith(RobolectricTestRunner::class)
class ExportCsvTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun layerExportedToCsvImportsBack() {
        val project = Project("parks", null, "Parks", "", 10)
        val db = project.getDb()
        assertTrue(db.isOpen() || db.open())
        val scheme = LayerScheme()
        scheme.setIdColumn(ReservedColumn.ID.name)
        scheme.addAttribute(SchemeAttribute("name", "Name", AttributeType.STRING))
        scheme.addAttribute(SchemeAttribute("area", "Area", AttributeType.DOUBLE))
        scheme.addGeometry(ReservedColumn.GEOMETRY.name, GeometryType.POINT)
        val layer = LayerDb(id = "parks", layerId = "Parks", scheme = scheme)
        db.refreshLayer(layer)
        for ((name, area, lon) in listOf(Triple("Stromovka, Praha", 95.5, 14.42), Triple("Lužánky", 22.0, 16.6))) {
            val item = GeoItem()
            item.setValue("name", name)
            item.setValue("area", area)
            item.geometry = MapContext(Coordinate(lon, 50.1))
            assertTrue(project.insertItem(layer, item))
        }

        val dir = tmp.newFolder("export")
        val result = CsvExport(project, dir).export(layer, "parks.csv", scheme.getCrsId(),
                GeometryFormats.fromId(0), object : Project.ProgressListener {
            override fun onMessage(msg: String) {}

            override fun onProgress(progress: Int) {}
        })
        assertTrue(result.message.toString(), result.isSuccess)
        val file = File(dir, "parks.csv")
        assertEquals("X,Y,name,area", file.readLines(layer.getEncoding())[0])

        // imported as a new layer of the project
        val copy = LayerDb(id = "parks_copy", layerId = "Parks copy", scheme = null)
        assertTrue(db.importFile(copy, file.path, null, true).isSuccess())
        val read = copy.getScheme()!!
        val matches = MatchInfo()
        db.findItemsInBox(copy, GeoBounds(-180.0, -90.0, 180.0, 90.0), matches, false)
        val items = matches.getIds().sorted().map { db.loadItem(copy, it)!! }
        assertEquals(2, items.size)
        assertEquals(GeometryType.POINT, read.getGeometryType())
        assertEquals("Stromovka, Praha", items[0].getValue("name"))
        assertEquals(95.5, items[0].getValue("area").toString().toDouble(), 1e-9)
        assertEquals("Lužánky", items[1].getValue("name"))
        val point = items[1].geometry!!.coordinates()[0]
        assertEquals(16.6, point.x, 1e-9)
        assertEquals(50.1, point.y, 1e-9)
        db.close()
    }
}
