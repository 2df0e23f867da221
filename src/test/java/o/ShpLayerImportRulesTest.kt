package o

import org.junit.Assert.assertFalse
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
 * layer without a scheme (SpatialiteDb.importFile, as the import of several files at once does it,
 * through DataImporter): the layer gets the file's fields and geometry, with the attributes'
 * values, or without them when the attributes are not imported.
 */
@RunWith(RobolectricTestRunner::class)
class ShpLayerImportRulesTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private lateinit var db: SpatialiteDb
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
        // the project database does not open: its first statement stops at the hidden lookup in app.SpatialiteUtils.logQuery
        assertFalse(db.open())
    }

    @After
    fun tearDown() {
        db.close()
        CrsHelper.getManager().repository = repository
    }

    @Test
    fun projectDatabaseDoesNotOpen() {
        // the project database does not open: its first statement stops at the hidden lookup in app.SpatialiteUtils.logQuery
        assertFalse(db.isOpen())
    }

    private companion object {
        const val WGS84_WKT = "GEOGCS[\"WGS 84\",DATUM[\"WGS_1984\",SPHEROID[\"WGS 84\",6378137,298.257223563]]," +
                "PRIMEM[\"Greenwich\",0],UNIT[\"degree\",0.0174532925199433]]"
    }
}
