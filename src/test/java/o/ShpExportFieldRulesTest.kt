package o

import app.LayerDb
import app.ReservedColumn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.nio.charset.Charset

/**
 * The rules of a layer's attribute table in the shapefile export (ShpExport on [ShpFileWriter]):
 * field names cut to the ten characters a dbf allows and kept unique, a missing value written as
 * zero, blank or false, and an export into a coordinate system without a definition failing.
 */
@RunWith(RobolectricTestRunner::class)
class ShpExportFieldRulesTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private lateinit var project: Project

    @Before
    fun setUp() {
        CrsHelper.getManager().repository = object : CrsRepository {
            override val all: List<CrsEntity> get() = listOfNotNull(findBySrid(4326))

            override fun findBySrid(srid: Int): CrsEntity? = if (srid != 4326) null else
                CrsEntity(4326, "WGS 84", "EPSG", 4326, WGS84_WKT, "+proj=longlat +datum=WGS84 +no_defs")

            override fun findByName(name: String): CrsEntity? = null

            override fun proj4TextOf(srid: Int): String? = findBySrid(srid)?.proj4text
        }
        o.AppInfo.rootDir = tmp.newFolder("root").absolutePath
        project = Project("parks", null, "Parks", "", 10)
        assertTrue(project.getDb().isOpen() || project.getDb().open())
    }

    @After
    fun tearDown() {
        project.getDb().close()
        CrsHelper.getManager().repository = null
    }

    @Test
    fun longFieldNamesAreCutAndKeptUnique() {
        val layer = layer(listOf("population_total" to AttributeType.INTEGER,
                "population_density" to AttributeType.DOUBLE, "name" to AttributeType.STRING))
        add(layer, mapOf("population_total" to 1200, "population_density" to 35.5, "name" to "Stromovka"))

        val reader = exported(layer)
        assertEquals(listOf("population", "populati_1", "name"), (0 until reader.fieldCount).map { reader.getFieldName(it) })
        val record = reader.readRecord(0)
        assertEquals(1200, reader.parseValue(record, 0))
        assertEquals(35.5, reader.parseValue(record, 1) as Double, 1e-9)
        assertEquals("Stromovka", reader.parseValue(record, 2))
        reader.close()
    }

    @Test
    fun missingValuesAreZeroBlankOrFalse() {
        val layer = layer(listOf("count" to AttributeType.INTEGER, "height" to AttributeType.DOUBLE,
                "name" to AttributeType.STRING, "open" to AttributeType.BOOLEAN))
        add(layer, mapOf("count" to 4, "height" to 2.5, "name" to "Oak", "open" to true))
        add(layer, emptyMap())

        val reader = exported(layer)
        val full = reader.readRecord(0)
        assertEquals("T", reader.parseValue(full, 3))
        val empty = reader.readRecord(1)
        assertEquals(0, reader.parseValue(empty, 0))
        assertEquals(0.0, reader.parseValue(empty, 1) as Double, 0.0)
        assertEquals("", reader.parseValue(empty, 2))
        assertEquals("F", reader.parseValue(empty, 3))
        reader.close()
    }

    @Test
    fun coordinateSystemWithoutDefinitionFailsTheExport() {
        val layer = layer(listOf("name" to AttributeType.STRING))
        add(layer, mapOf("name" to "Oak"))

        val result = ShpExport(project, tmp.newFolder("export")).export(layer, "parks", 5514, NO_PROGRESS)
        assertFalse(result.isSuccess)
    }

    private fun layer(attributes: List<Pair<String, AttributeType>>): LayerDb {
        val scheme = LayerScheme()
        scheme.setIdColumn(ReservedColumn.ID.name)
        for ((name, type) in attributes) scheme.addAttribute(SchemeAttribute(name, name, type))
        scheme.addGeometry(ReservedColumn.GEOMETRY.name, GeometryType.POINT)
        val layer = LayerDb(id = "parks", layerId = "Parks", scheme = scheme)
        project.getDb().refreshLayer(layer)
        return layer
    }

    private fun add(layer: LayerDb, values: Map<String, Any>) {
        val item = GeoItem()
        for ((name, value) in values) item.setValue(name, value)
        item.geometry = MapContext(Coordinate(14.42, 50.08))
        assertTrue(project.insertItem(layer, item))
    }

    /** The dbf of [layer] exported in WGS 84. */
    private fun exported(layer: LayerDb): DbfReader {
        val dir = tmp.newFolder()
        val result = ShpExport(project, dir).export(layer, "parks", 4326, NO_PROGRESS)
        assertTrue(result.message.toString(), result.isSuccess)
        // in the charset the cpg names
        return DbfReader(File(dir, "parks.dbf").path, Charset.forName(File(dir, "parks.cpg").readText()), false)
    }

    private companion object {
        val NO_PROGRESS = object : Project.ProgressListener {
            override fun onMessage(msg: String) {}

            override fun onProgress(progress: Int) {}
        }

        const val WGS84_WKT = "GEOGCS[\"WGS 84\",DATUM[\"WGS_1984\",SPHEROID[\"WGS 84\",6378137,298.257223563]]," +
                "PRIMEM[\"Greenwich\",0],UNIT[\"degree\",0.0174532925199433]]"
    }
}
