package o

import app.LayerDb
import app.ReservedColumn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.io.FileInputStream
import java.nio.charset.Charset

/**
 * A data layer of a project exported to a shapefile the way the SHP export dialog does it
 * (ShpExport of the project into the export folder): the shp, shx, dbf, prj and cpg files are
 * written, and reading them back gives the same points and attribute values.
 */
@RunWith(RobolectricTestRunner::class)
class ExportShpTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun layerExportedToShapefileReadsBack() {
        // the coordinate system of the layer, as the CRS database gives it
        CrsHelper.getManager().repository = object : CrsRepository {
            override val all: List<CrsEntity> get() = listOfNotNull(findBySrid(4326))

            override fun findBySrid(srid: Int): CrsEntity? = if (srid != 4326) null else
                CrsEntity(4326, "WGS 84", "EPSG", 4326, WGS84_WKT, "+proj=longlat +datum=WGS84 +no_defs")

            override fun findByName(name: String): CrsEntity? = null

            override fun proj4TextOf(srid: Int): String? = findBySrid(srid)?.proj4text
        }

        val project = Project("trees", null, "Trees", "", 10)
        val db = project.getDb()
        assertTrue(db.isOpen() || db.open())
        val scheme = LayerScheme()
        scheme.setIdColumn(ReservedColumn.ID.name)
        scheme.addAttribute(SchemeAttribute("name", "Name", AttributeType.STRING))
        scheme.addAttribute(SchemeAttribute("height", "Height", AttributeType.DOUBLE))
        scheme.addAttribute(SchemeAttribute("count", "Count", AttributeType.INTEGER))
        scheme.addGeometry(ReservedColumn.GEOMETRY.name, GeometryType.POINT)
        val layer = LayerDb(id = "trees", layerId = "Trees", scheme = scheme)
        db.refreshLayer(layer)
        addTree(project, layer, "Oak", 21.5, 3, 14.42, 50.08)
        addTree(project, layer, "Lípa", 12.25, 7, 16.6, 49.2)

        val dir = tmp.newFolder("export")
        var lastProgress = -1
        val result = ShpExport(project, dir).export(layer, "trees", 4326, object : Project.ProgressListener {
            override fun onMessage(msg: String) {}

            override fun onProgress(progress: Int) {
                lastProgress = progress
            }
        })
        assertTrue(result.message.toString(), result.isSuccess)
        assertEquals(100, lastProgress)
        for (ext in listOf("shp", "shx", "dbf", "prj", "cpg")) {
            assertTrue(ext, File(dir, "trees.$ext").length() > 0)
        }
        assertTrue(File(dir, "trees.prj").readText().startsWith("GEOGCS[\"WGS 84\""))
        // index: header and one record of 8 bytes a feature
        assertEquals(100L + 2 * 8, File(dir, "trees.shx").length())

        // the geometries
        val (shapes, type) = FileInputStream(File(dir, "trees.shp")).use {
            ShapeFileReader(it).parse(CoordinateConverter(), 2)
        }
        assertEquals(1, type)
        assertEquals(2, shapes.geometryCount)
        val oak = shapes.getGeometryN(0) as MapContext
        assertEquals(14.42, oak.x, 1e-9)
        assertEquals(50.08, oak.y, 1e-9)
        assertEquals(49.2, (shapes.getGeometryN(1) as MapContext).y, 1e-9)

        // the attributes, in the charset the cpg names
        val charset = Charset.forName(File(dir, "trees.cpg").readText())
        val reader = DbfReader(File(dir, "trees.dbf").path, charset, false)
        assertEquals(2, reader.recordCount)
        assertEquals(listOf("name", "height", "count"), (0 until reader.fieldCount).map { reader.getFieldName(it) })
        val first = reader.readRecord(0)
        assertEquals("Oak", reader.parseValue(first, 0))
        assertEquals(21.5, reader.parseValue(first, 1) as Double, 1e-9)
        assertEquals(3, reader.parseValue(first, 2))
        val second = reader.readRecord(1)
        assertEquals("Lípa", reader.parseValue(second, 0))
        assertEquals(12.25, reader.parseValue(second, 1) as Double, 1e-9)
        assertEquals(7, reader.parseValue(second, 2))
        reader.close()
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

    @After
    fun tearDown() {
        // later tests read the systems from the CRS database again
        CrsHelper.getManager().repository = null
    }

    private companion object {
        const val WGS84_WKT = "GEOGCS[\"WGS 84\",DATUM[\"WGS_1984\",SPHEROID[\"WGS 84\",6378137,298.257223563]]," +
                "PRIMEM[\"Greenwich\",0],UNIT[\"degree\",0.0174532925199433]]"
    }
}
