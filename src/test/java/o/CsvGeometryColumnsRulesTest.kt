package o

import app.LayerDb
import app.ReservedColumn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import kotlin.math.PI
import kotlin.math.ln
import kotlin.math.tan

/**
 * The geometry columns of a layer's CSV export as the CSV export dialog runs it
 * (`ExportCsvDialog.exportItem` on `CsvExport.export` with the chosen system and
 * `GeometryFormats`): latitude first for "Y, X", the coordinates in the chosen system, a line's
 * WKT as one quoted cell, and one row a vertex with the feature's id.
 */
@RunWith(RobolectricTestRunner::class)
class CsvGeometryColumnsRulesTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private lateinit var project: Project

    @Before
    fun setUp() {
        // a project folder of its own for each case
        o.AppInfo.rootDir = tmp.newFolder("root").absolutePath
        // the systems read from the CRS database again, not from a repository another case left
        CrsHelper.getManager().repository = null
        project = Project("roads", null, "Roads", "", 10)
        val db = project.getDb()
        assertTrue(db.isOpen() || db.open())
    }

    @After
    fun tearDown() {
        project.getDb().close()
        CrsHelper.getManager().repository = null
    }

    @Test
    fun yxPutsTheLatitudeFirstInTheChosenSystem() {
        val layer = layer("towns", GeometryType.POINT)
        insert(layer, "Praha", MapContext(Coordinate(14.42, 50.08)))

        val lines = export(layer, 3857, GeometryFormats.fromId(1))

        assertEquals("Y,X,name", lines[0])
        val cells = lines[1].split(",")
        // spherical Web Mercator of 14.42 E, 50.08 N
        val r = 6378137.0
        val y = r * ln(tan(PI / 4 + Math.toRadians(50.08) / 2))
        val x = r * Math.toRadians(14.42)
        assertEquals(y, cells[0].toDouble(), 0.01)
        assertEquals(x, cells[1].toDouble(), 0.01)
        assertEquals("Praha", cells[2])
    }

    @Test
    fun aLinesWktIsOneQuotedCellAndQuotesAreDoubled() {
        val layer = layer("roads", GeometryType.LINESTRING)
        insert(layer, "Road \"A\", old",
            LineStringGeometry(arrayOf(Coordinate(14.5, 50.0), Coordinate(15.5, 51.0))))

        val lines = export(layer, 4326, GeometryFormats.fromId(2))

        assertEquals("geometry,name", lines[0])
        assertEquals("\"LINESTRING (14.5 50, 15.5 51)\",\"Road \"\"A\"\", old\"", lines[1])
        assertEquals(2, lines.size)
    }

    @Test
    fun allVerticesGiveARowEachWithTheFeaturesId() {
        val layer = layer("roads", GeometryType.LINESTRING)
        val a = insert(layer, "Main",
            LineStringGeometry(arrayOf(Coordinate(14.5, 50.0), Coordinate(15.5, 51.0), Coordinate(16.0, 51.5))))
        val b = insert(layer, "Side",
            LineStringGeometry(arrayOf(Coordinate(13.0, 49.0), Coordinate(13.5, 49.5))))

        val lines = export(layer, 4326, GeometryFormats.fromId(3))

        assertEquals(listOf(
            "ID,X,Y,name",
            "${a.id},14.5,50.0,Main",
            "${a.id},15.5,51.0,Main",
            "${a.id},16.0,51.5,Main",
            "${b.id},13.0,49.0,Side",
            "${b.id},13.5,49.5,Side"
        ), lines)
    }

    private fun export(layer: LayerDb, epsg: Int, format: GeometryFormats): List<String> {
        val dir = tmp.newFolder()
        val result = CsvExport(project, dir).export(layer, "out.csv", epsg, format,
            object : Project.ProgressListener {
                override fun onMessage(msg: String) {}
                override fun onProgress(progress: Int) {}
            })
        assertTrue(result.message.toString(), result.isSuccess)
        return File(dir, "out.csv").readLines(layer.getEncoding())
    }

    private fun layer(id: String, type: GeometryType): LayerDb {
        val scheme = LayerScheme()
        scheme.setIdColumn(ReservedColumn.ID.name)
        scheme.addAttribute(SchemeAttribute("name", "Name", AttributeType.STRING))
        scheme.addGeometry(ReservedColumn.GEOMETRY.name, type)
        val layer = LayerDb(id = id, layerId = id, scheme = scheme)
        project.getDb().refreshLayer(layer)
        return layer
    }

    private fun insert(layer: LayerDb, name: String, geometry: Geometry): GeoItem = GeoItem().also {
        it.setValue("name", name)
        it.geometry = geometry
        assertTrue(project.insertItem(layer, it))
    }
}
