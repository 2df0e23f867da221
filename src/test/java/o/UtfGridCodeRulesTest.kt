package o

import android.database.sqlite.SQLiteDatabase
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.DeflaterOutputStream

/**
 * The names of an MBTiles map's place (`GridDataReader.getGridData`, as the main map's
 * `MapContent.namesAt` reads them): the place's tile and its cell in the tile's UTFGrid, the
 * cell's character decoded as the UTFGrid spec says (less one from 93 on, less one more from 35
 * on, less 32) to the index of its key, the key's data filled into the map's teaser and full
 * templates; a cell whose key is missing gives none.
 */
@RunWith(RobolectricTestRunner::class)
class UtfGridCodeRulesTest {

    private val mapFile = File(File(StorageRoots.getAppDir(), MapPrefs.getMapsPersonal().getDirName()), "Grid.mbtiles")

    @After
    fun tearDown() {
        MapContent.current().setBaseLayer(null)
        MbTilesSource(mapFile).clearCache()
        mapFile.delete()
        File(mapFile.path + "-journal").delete()
        MapManager.initialize(null, true, null, null)
        for (p in ProjectManager.getInstance().sorted(ProjectsManager.SortOrder.RECENTLY_USED)) {
            ProjectManager.getInstance().removeProject(p)
        }
    }

    private fun zlib(text: String) = ByteArrayOutputStream().also {
        DeflaterOutputStream(it).use { d -> d.write(text.toByteArray()) }
    }.toByteArray()

    /**
     * A map of zoom 2 whose tile column 1 of the top row (TMS row 3, lon -90..0, lat 66.5..85.05)
     * has a grid of 4 x 4 cells of 64 px: "!" (33, key 1) in the upper left, "$" (36, key 3) in
     * the upper right, "%" (37, key 4) in the third row, "^" (94, key 60) in the last.
     */
    private fun openMap(): MbTilesSource {
        Robolectric.buildActivity(MainActivityGis::class.java).setup()
        mapFile.parentFile!!.mkdirs()
        val keys = (0..60).joinToString(",") { "\"${it * 11}\"" }
        val grid = """{"grid":["!!$$","!!$$","%%%%","^^^^"],"keys":[$keys]}"""
        SQLiteDatabase.openOrCreateDatabase(mapFile, null).use { db ->
            db.execSQL("CREATE TABLE metadata (name TEXT, value TEXT)")
            db.execSQL("INSERT INTO metadata VALUES (?, ?)", arrayOf("name", "Grid"))
            db.execSQL("INSERT INTO metadata VALUES (?, ?)", arrayOf("format", "png"))
            db.execSQL("INSERT INTO metadata VALUES (?, ?)", arrayOf("template",
                "{{#__teaser__}}{{name}}{{/__teaser__}}{{#__full__}}<b>{{name}}</b>{{/__full__}}"))
            db.execSQL("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)")
            db.execSQL("INSERT INTO tiles VALUES (?, ?, ?, ?)", arrayOf<Any>(2, 1, 3, ByteArray(8)))
            db.execSQL("CREATE TABLE grids (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, grid BLOB)")
            db.execSQL("INSERT INTO grids VALUES (?, ?, ?, ?)", arrayOf<Any>(2, 1, 3, zlib(grid)))
            db.execSQL("CREATE TABLE grid_data (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, key_name TEXT, key_json TEXT)")
            for ((key, name) in listOf(11 to "Eleven", 33 to "Thirty-three", 44 to "Forty-four", 660 to "Six hundred sixty")) {
                db.execSQL("INSERT INTO grid_data VALUES (?, ?, ?, ?, ?)",
                    arrayOf<Any>(2, 1, 3, key.toString(), """{"name":"$name"}"""))
            }
        }
        try {
            MapController.setMapFromPath(MapContent.current(), mapFile.absolutePath, MapController.SetMapMode.SILENT)
        } catch (e: ClassNotFoundException) {
            assertTrue(e.message!!.startsWith("hidden class"))
        }
        return (MapContent.current().currentMap() as MapLayerLocal).source() as MbTilesSource
    }

    private fun MbTilesSource.names(lon: Double, lat: Double) =
        gridReader.getGridData(lon, lat, parts().first { it.id == 10 }.calibration())

    // latitude of the global pixel row [py] of zoom 2 (1024 px), Web Mercator
    private fun lat(py: Double) = Math.toDegrees(Math.atan(Math.sinh(Math.PI - 2 * Math.PI * py / 1024)))

    @Test
    fun aCellBelow35IsItsCodeLess32() {
        val map = openMap()
        // pixel 32, 32 of the tile
        val names = map.names(-90.0 + 32 * 90.0 / 256, lat(32.0))!!
        assertEquals(mapFile.absolutePath, names[0])
        assertEquals("Eleven", names[2])
        assertEquals("<b>Eleven</b>", names[3])
    }

    @Test
    fun aCellFrom35OnSkipsTheQuote() {
        val map = openMap()
        // "$" (36) is key 3, "%" (37) key 4
        assertEquals("Thirty-three", map.names(-90.0 + 160 * 90.0 / 256, lat(32.0))!![2])
        assertEquals("Forty-four", map.names(-90.0 + 32 * 90.0 / 256, lat(160.0))!![2])
    }

    @Test
    fun aCellFrom93OnSkipsTheBackslashToo() {
        val map = openMap()
        // "^" (94) is key 94 - 2 - 32 = 60
        assertEquals("Six hundred sixty", map.names(-90.0 + 200 * 90.0 / 256, lat(224.0))!![2])
    }

    @Test
    fun aPlaceWithoutAGridGivesNone() {
        val map = openMap()
        // the tile to the east has no grid
        assertNull(map.names(10.0, lat(32.0)))
    }
}
