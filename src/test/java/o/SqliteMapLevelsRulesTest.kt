package o

import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.Color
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

/**
 * The levels of an offline SQLite map in the RMaps layout (`OfflineMapSource` on
 * `MapDatabase.getZooms` and `analyzeLevels`): a stored level z is the map's zoom 25 - z; the levels
 * are those listed in the info table's "zooms", else those the tiles hold, a listed one without
 * tiles left out; each level covers the box of its tiles' columns and rows; a tile is read at its
 * column, row and stored level; a file without tiles is no map.
 */
@RunWith(RobolectricTestRunner::class)
class SqliteMapLevelsRulesTest {

    private val mapFile = File(File(StorageRoots.getAppDir(), MapPrefs.getMapsPersonal().getDirName()), "Levels.sqlitedb")

    @After
    fun tearDown() {
        MapContent.current().setBaseLayer(null)
        if (mapFile.exists()) OfflineMapSource(mapFile).clearCache()
        mapFile.delete()
        File(mapFile.path + "-journal").delete()
        MapManager.initialize(null, true, null, null)
        for (p in ProjectManager.getInstance().sorted(ProjectsManager.SortOrder.RECENTLY_USED)) {
            ProjectManager.getInstance().removeProject(p)
        }
    }

    private fun png(color: Int) = ByteArrayOutputStream().also {
        Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
            .compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    /**
     * Stored level 16 (zoom 9, 2 x 2 tiles): the top row, (0,0) red and (1,0) blue; stored level 15
     * (zoom 10, 4 x 4): tile (3,3) green; the info table listing [zooms] (none: no list).
     */
    private fun writeMap(zooms: String?, withTiles: Boolean = true) {
        mapFile.parentFile!!.mkdirs()
        SQLiteDatabase.openOrCreateDatabase(mapFile, null).use { db ->
            db.execSQL("CREATE TABLE tiles (x int, y int, z int, s int, image blob, PRIMARY KEY (x,y,z,s))")
            db.execSQL("CREATE TABLE info (maxzoom Int, minzoom Int, zooms TEXT)")
            db.execSQL("INSERT INTO info VALUES (?, ?, ?)", arrayOf<Any?>(16, 15, zooms))
            if (withTiles) {
                db.execSQL("INSERT INTO tiles VALUES (?, ?, ?, ?, ?)", arrayOf<Any>(0, 0, 16, 0, png(Color.RED)))
                db.execSQL("INSERT INTO tiles VALUES (?, ?, ?, ?, ?)", arrayOf<Any>(1, 0, 16, 0, png(Color.BLUE)))
                db.execSQL("INSERT INTO tiles VALUES (?, ?, ?, ?, ?)", arrayOf<Any>(3, 3, 15, 0, png(Color.GREEN)))
            }
        }
    }

    private fun openMap(): Pair<MapLayerLocal, OfflineMapSource> {
        Robolectric.buildActivity(MainActivityGis::class.java).setup()
        try {
            MapController.setMapFromPath(MapContent.current(), mapFile.absolutePath, MapController.SetMapMode.SILENT)
        } catch (e: ClassNotFoundException) {
            // the new layer's start stops at the hidden lookup of MapLayerLocal.onCreate (left as it is)
            assertTrue(e.message!!.startsWith("hidden class"))
        }
        val layer = MapContent.current().currentMap() as MapLayerLocal
        return layer to layer.source() as OfflineMapSource
    }

    private fun Geometry.box() = listOf(minX(), maxX(), minY(), maxY()).map { Math.round(it * 10) / 10.0 }

    @Test
    fun levelsAreTheTilesZoomsEachCoveringItsTilesBox() {
        writeMap(zooms = null)
        val (_, map) = openMap()
        assertEquals(listOf(9, 10), map.parts().map { it.id }.sorted())
        // zoom 1's top row: the whole width, the equator to the top
        val z9 = map.parts().first { it.id == 9 }.geometry().box()
        assertEquals(listOf(-180.0, 180.0), z9.subList(0, 2).map { Math.round(it).toDouble() })
        assertEquals(listOf(0.0, 85.0), z9.subList(2, 4).map { Math.round(it).toDouble() })
        // zoom 2's tile (3,3): lon 90..180, lat -85.05..-66.51
        val z10 = map.parts().first { it.id == 10 }.geometry().box()
        assertEquals(listOf(90.0, 180.0), z10.subList(0, 2).map { Math.round(it).toDouble() })
        assertEquals(listOf(-85.0, -66.5), z10.subList(2, 4).map { Math.round(it * 2) / 2.0 })
    }

    @Test
    fun listedZoomsChooseTheLevelsAndOneWithoutTilesIsLeftOut() {
        writeMap(zooms = "16;14")
        val (_, map) = openMap()
        assertEquals(listOf(9), map.parts().map { it.id })
    }

    @Test
    fun aTileIsReadAtItsColumnRowAndStoredLevel() {
        writeMap(zooms = null)
        val (layer, map) = openMap()
        fun color(zoom: Int, x: Int, y: Int): Int {
            val c = map.parts().first { it.id == zoom }.calibration()
            return map.loadTile(map.createRequest(layer, c, x, y, c.zoom)).image!!.getPixel(0, 0)
        }
        assertEquals(Color.RED, color(9, 0, 0))
        assertEquals(Color.BLUE, color(9, 1, 0))
        assertEquals(Color.GREEN, color(10, 3, 3))
    }

    @Test
    fun aFileWithoutTilesIsNoMap() {
        writeMap(zooms = null, withTiles = false)
        assertNull(MapManager.loadMapFileIfValid(mapFile))
    }
}
