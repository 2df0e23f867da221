package o

import android.database.sqlite.SQLiteDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * How the map manager (MapManager) tells a map file from other files, the rules its maps scan
 * rests on: the type by the file's extension in any case, never an .osm.db file or a missing one,
 * a Mapsforge file only with its header's magic and a version from 3 on; and an MBTiles file is
 * loaded (MbTilesSource) only when it is a database with tiles: its name from the metadata and its
 * zoom levels kept 8 above the file's.
 */
@RunWith(RobolectricTestRunner::class)
class MapFileValidationTest {

    private val dir = File(RuntimeEnvironment.getApplication().cacheDir, "map-validation").apply { mkdirs() }
    private val loaded = ArrayList<MapFileBase>()

    @After
    fun tearDown() {
        loaded.forEach { it.clearCache() }
        dir.deleteRecursively()
    }

    private fun file(name: String, bytes: ByteArray = ByteArray(8)) = File(dir, name).apply { writeBytes(bytes) }

    // a Mapsforge header: [magic], header size, [version]
    private fun mapsforge(name: String, magic: String, version: Int) = File(dir, name).also { f ->
        DataOutputStream(FileOutputStream(f)).use { out ->
            out.write(magic.toByteArray(Charsets.UTF_8))
            out.writeInt(100)
            out.writeInt(version)
            out.write(ByteArray(64))
        }
    }

    private fun mbtiles(name: String, withTile: Boolean) = File(dir, name).also { f ->
        SQLiteDatabase.openOrCreateDatabase(f, null).use { db ->
            db.execSQL("CREATE TABLE metadata (name TEXT, value TEXT)")
            db.execSQL("INSERT INTO metadata VALUES (?, ?)", arrayOf("name", "Relief"))
            db.execSQL("INSERT INTO metadata VALUES (?, ?)", arrayOf("format", "png"))
            db.execSQL("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)")
            if (withTile) {
                db.execSQL("INSERT INTO tiles VALUES (?, ?, ?, ?)", arrayOf<Any>(2, 2, 1, ByteArray(16)))
            }
        }
    }

    @Test
    fun typeByExtensionInAnyCase() {
        assertTrue(MapManager.isMapFileValid(file("Hills.MBTILES")))
        assertTrue(MapManager.isMapFileValid(file("Hills.SqliteDB")))
        assertFalse(MapManager.isMapFileValid(file("Hills.txt")))
        // the address database of the offline search is no map
        assertFalse(MapManager.isMapFileValid(file("Prague.osm.db")))
        assertFalse(MapManager.isMapFileValid(File(dir, "Missing.mbtiles")))
    }

    @Test
    fun mapsforgeFileNeedsMagicAndVersion() {
        assertTrue(MapManager.isMapFileValid(mapsforge("v4.map", "mapsforge binary OSM", 4)))
        assertTrue(MapManager.isMapFileValid(mapsforge("v3.map", "mapsforge binary OSM", 3)))
        assertFalse(MapManager.isMapFileValid(mapsforge("v2.map", "mapsforge binary OSM", 2)))
        assertFalse(MapManager.isMapFileValid(mapsforge("v7.map", "mapsforge binary OSM", 7)))
        assertFalse(MapManager.isMapFileValid(mapsforge("other.map", "garmin binary format", 4)))
    }

    @Test
    fun mbtilesFileThatIsNoDatabaseIsNotLoaded() {
        val text = file("Broken.mbtiles", "not a database, just some text of a broken download".toByteArray())
        assertTrue(MapManager.isMapFileValid(text))
        assertNull(MapManager.loadMapFileIfValid(text))
    }

    @Test
    fun mbtilesWithoutTilesIsNotLoaded() {
        assertNull(MapManager.loadMapFileIfValid(mbtiles("Empty.mbtiles", withTile = false)))
    }

    @Test
    fun mbtilesWithTilesLoadsNameAndZooms() {
        val map = MapManager.loadMapFileIfValid(mbtiles("Relief.mbtiles", withTile = true))
        assertNotNull(map)
        loaded.add(map!!)
        assertTrue(map.isValid())
        assertEquals("Relief", map.name)
        assertEquals(listOf(10), map.zoomLevels.map { it.id })
    }
}
