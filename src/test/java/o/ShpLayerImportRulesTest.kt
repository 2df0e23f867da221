package o

import app.LayerDb
import app.ReservedColumn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * A shapefile written by the layer export (ShpExport) imported by the project database into a
 * layer without a scheme (ProjectDb.importFile, as the import of several files at once does it,
 * through DataImporter): the layer gets the file's fields and geometry, with the attributes'
 * values, or without them when the attributes are not imported.
 */
@RunWith(RobolectricTestRunner::class)
class ShpLayerImportRulesTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private lateinit var db: ProjectDb
    private var repository: CrsRepository? = null
    private lateinit var shp: File

    @Before
    fun setUp() {
        repository = CrsHelper.getManager().repository
        CrsHelper.getManager().repository = object : CrsRepository {
            override val all: List<CrsEntity> get() = listOfNotNull(findBySrid(4326))

            override fun findBySrid(srid: Int): CrsEntity? = if (srid != 4326) null else
                CrsEntity(4326, "WGS 84", "EPSG", 4326, WGS84_WKT, "+proj=longlat +datum=WGS84 +no_defs")

            override fun findByName(name: String): CrsEntity? = null

            override fun proj4TextOf(srid: Int): String? = findBySrid(srid)?.proj4text
        }
        o.AppInfo.rootDir = tmp.newFolder("root").absolutePath
        val project = Project("parks", null, "Parks", "", 10)
        db = project.getDb()
        assertTrue(db.isOpen() || db.open())
        val scheme = LayerScheme()
        scheme.setIdColumn(ReservedColumn.ID.name)
        scheme.addAttribute(SchemeAttribute("name", "Name", AttributeType.STRING))
        scheme.addGeometry(ReservedColumn.GEOMETRY.name, GeometryType.POINT)
        val source = LayerDb(id = "source", layerId = "Source", scheme = scheme)
        db.refreshLayer(source)
        for ((name, lon) in listOf("Oak" to 14.42, "Lípa" to 16.6)) {
            val item = GeoItem()
            item.setValue("name", name)
            item.geometry = MapContext(Coordinate(lon, 50.1))
            assertTrue(project.insertItem(source, item))
        }
        val dir = tmp.newFolder("export")
        val exported = ShpExport(project, dir).export(source, "trees", 4326, object : Project.ProgressListener {
            override fun onMessage(msg: String) {}

            override fun onProgress(progress: Int) {}
        })
        assertTrue(exported.message.toString(), exported.isSuccess)
        shp = File(dir, "trees.shp")
    }

    @After
    fun tearDown() {
        db.close()
        CrsHelper.getManager().repository = repository
    }

    @Test
    fun layerWithoutSchemeGetsTheFilesFieldsAndValues() {
        val layer = LayerDb(id = "trees", layerId = "Trees", scheme = null)
        val result = db.importFile(layer, shp.path, null, true)
        assertTrue(result.isSuccess())
        assertEquals(2, result.getCount())
        assertEquals(listOf("name"), layer.getScheme()!!.getAttributes(false).map { it.getName() })
        val items = ShpExport.loadFeatures(db, layer, layer.getScheme()!!).map { it.item }
        assertEquals(listOf("Oak", "Lípa"), items.map { it.getValue("name") })
        assertEquals(16.6, (items[1].geometry as MapContext).x, 1e-9)
    }

    @Test
    fun withoutAttributesOnlyTheGeometriesAreImported() {
        val layer = LayerDb(id = "points", layerId = "Points", scheme = null)
        assertTrue(db.importFile(layer, shp.path, null, false).isSuccess())
        val items = ShpExport.loadFeatures(db, layer, layer.getScheme()!!).map { it.item }
        assertEquals(2, items.size)
        assertNull(items[0].getValue("name"))
        assertEquals(14.42, (items[0].geometry as MapContext).x, 1e-9)
    }

    private companion object {
        const val WGS84_WKT = "GEOGCS[\"WGS 84\",DATUM[\"WGS_1984\",SPHEROID[\"WGS 84\",6378137,298.257223563]]," +
                "PRIMEM[\"Greenwich\",0],UNIT[\"degree\",0.0174532925199433]]"
    }
}
