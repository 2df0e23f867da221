package o

import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.Color
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * How an offline MBTiles map (MbTilesSource), the main map, reads its tiles: the map's tile column,
 * row and zoom become the file's column (the world repeating east and west), its row counted from
 * the bottom (TMS) and its zoom 8 below the map's; each zoom of the file is a level covering only
 * the tiles it holds; a tile the file hasn't got is none of its tiles, and a file gone after the
 * map was loaded gives a tile without failing.
 */
@RunWith(RobolectricTestRunner::class)
class MbTilesTileRulesTest {

    private val mapFile = File(File(StorageRoots.getAppDir(), MapPrefs.getMapsPersonal().getDirName()), "Rows.mbtiles")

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

    /**
     * A map of zoom 2 (4 x 4 tiles): column 1 of the top row (TMS row 3) red, column 1 of the bottom
     * row (TMS row 0) blue; and one tile of zoom 3 (column 2, TMS row 7) green.
     */
    private fun openMap(): Pair<MapLayerLocal, MbTilesSource> {
        Robolectric.buildActivity(MainActivityGis::class.java).setup()
        mapFile.parentFile!!.mkdirs()
        fun png(color: Int) = ByteArrayOutputStream().also {
            Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        SQLiteDatabase.openOrCreateDatabase(mapFile, null).use { db ->
            db.execSQL("CREATE TABLE metadata (name TEXT, value TEXT)")
            db.execSQL("INSERT INTO metadata VALUES (?, ?)", arrayOf("name", "Rows"))
            db.execSQL("INSERT INTO metadata VALUES (?, ?)", arrayOf("format", "png"))
            db.execSQL("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)")
            db.execSQL("INSERT INTO tiles VALUES (?, ?, ?, ?)", arrayOf<Any>(2, 1, 3, png(Color.RED)))
            db.execSQL("INSERT INTO tiles VALUES (?, ?, ?, ?)", arrayOf<Any>(2, 1, 0, png(Color.BLUE)))
            db.execSQL("INSERT INTO tiles VALUES (?, ?, ?, ?)", arrayOf<Any>(3, 2, 7, png(Color.GREEN)))
        }
        // the map becomes the main map; the new layer's start stops at the hidden lookup of
        // MapLayerLocal.onCreate (left as it is)
        try {
            MapController.setMapFromPath(MapContent.current(), mapFile.absolutePath, MapController.SetMapMode.SILENT)
        } catch (e: ClassNotFoundException) {
            assertTrue(e.message!!.startsWith("hidden class"))
        }
        val layer = MapContent.current().currentMap() as MapLayerLocal
        return layer to layer.source() as MbTilesSource
    }

    private fun MbTilesSource.level(zoom: Int) = parts().first { it.id == zoom }

    private fun MbTilesSource.tile(layer: MapLayerLocal, zoom: Int, x: Int, y: Int): TileContent {
        val c = level(zoom).calibration()
        return loadTile(createRequest(layer, c, x, y, zoom))
    }

    @Test
    fun mapTileReadsTheFilesColumnRowFromTheBottomAndZoom() {
        val (layer, map) = openMap()
        // the file's zooms 2 and 3 are the map's 10 and 11
        assertEquals(listOf(10, 11), map.parts().map { it.id }.sorted())

        val top = map.createRequest(layer, map.level(10).calibration(), 1, 0, 10)
        assertEquals(listOf(1, 3, 2), listOf(top.getSourceX(), top.getSourceY(), top.getSourceZoom()))
        assertEquals(Color.RED, map.tile(layer, 10, 1, 0).image!!.getPixel(5, 5))
        assertEquals(Color.BLUE, map.tile(layer, 10, 1, 3).image!!.getPixel(5, 5))
        // zoom 3 has 8 rows: the map's top row is the file's row 7
        assertEquals(Color.GREEN, map.tile(layer, 11, 2, 0).image!!.getPixel(5, 5))
    }

    @Test
    fun columnsRepeatEastAndWest() {
        val (layer, map) = openMap()
        for (x in listOf(5, -3)) {
            val request = map.createRequest(layer, map.level(10).calibration(), x, 0, 10)
            assertEquals(1, request.getSourceX())
            assertEquals(Color.RED, map.tile(layer, 10, x, 0).image!!.getPixel(5, 5))
        }
    }

    @Test
    fun eachLevelCoversOnlyItsTiles() {
        val (_, map) = openMap()
        // zoom 2: column 1 (lon -90..0), the whole height; zoom 3: column 2 (lon -90..-45) of the top row (lat 79..85)
        val z10 = map.level(10).geometry()
        assertEquals(listOf(-90.0, 0.0), listOf(z10.minX(), z10.maxX()).map { Math.round(it).toDouble() })
        assertEquals(listOf(-85.0, 85.0), listOf(z10.minY(), z10.maxY()).map { Math.round(it).toDouble() })
        val z11 = map.level(11).geometry()
        assertEquals(listOf(-90.0, -45.0), listOf(z11.minX(), z11.maxX()).map { Math.round(it).toDouble() })
        assertEquals(listOf(79.0, 85.0), listOf(z11.minY(), z11.maxY()).map { Math.round(it).toDouble() })
    }

    @Test
    fun missingTileAndGoneFileGiveNoTileOfTheFile() {
        val (layer, map) = openMap()
        // column 2 of the top row isn't in the file
        val missing = map.tile(layer, 10, 2, 0).image!!
        assertNotEquals(Color.RED, missing.getPixel(0, 0))
        assertNotEquals(Color.BLUE, missing.getPixel(0, 0))

        // the file deleted after loading: the read fails quietly
        map.close()
        assertTrue(mapFile.delete())
        val gone = map.tile(layer, 10, 1, 0)
        assertNotEquals(Color.RED, gone.image!!.getPixel(0, 0))
    }
}
