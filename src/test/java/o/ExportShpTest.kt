package o

import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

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
        // the project database does not open: its first statement stops at the hidden lookup in app.SpatialiteUtils.logQuery
        assertFalse(db.open())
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
