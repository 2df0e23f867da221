package o

import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * What an MBTiles map (MbTilesSource, loaded as the map manager loads it) takes from its metadata
 * and tiles: the centre given as longitude, latitude and zoom (any other count of parts is not
 * taken), the scale factor multiplying the raster scale (a blank one counting as 1), and tiles of
 * a whole multiple of 256 px above 256 drawing the levels at that multiple.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MbTilesMetadataRulesTest {

    private val dir = File(RuntimeEnvironment.getApplication().cacheDir, "mbtiles-metadata").apply { mkdirs() }
    private val loaded = ArrayList<MapFileBase>()

    @After
    fun tearDown() {
        loaded.forEach {
            it.clearCache()
            AppSettings.remove("KEY_D_MAP_" + it.mapId + "_MAP_CENTER_X")
            AppSettings.remove("KEY_D_MAP_" + it.mapId + "_MAP_CENTER_Y")
        }
        dir.deleteRecursively()
    }

    /** A map of one [size] px tile (zoom 2, column 2, TMS row 1) with the [metadata] given. */
    private fun load(name: String, size: Int = 256, vararg metadata: Pair<String, String>): MapFileBase {
        val file = File(dir, "$name.mbtiles")
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE metadata (name TEXT, value TEXT)")
            for ((k, v) in listOf("name" to name, "format" to "png") + metadata) {
                db.execSQL("INSERT INTO metadata VALUES (?, ?)", arrayOf(k, v))
            }
            db.execSQL("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)")
            db.execSQL("INSERT INTO tiles VALUES (?, ?, ?, ?)", arrayOf<Any>(2, 2, 1, png))
        }
        return MapManager.loadMapFileIfValid(file)!!.also { loaded.add(it) }
    }

    @Test
    fun centreIsLongitudeLatitudeAndZoom() {
        val centre = load("Centred", 256, "center" to "14.4,50.1,10").getCenter()
        assertEquals(50.1, centre.lat, 1e-9)
        assertEquals(14.4, centre.lon, 1e-9)

        // two parts only: the centre of the tiles' area instead
        val other = load("TwoParts", 256, "center" to "14.4,50.1").getCenter()
        assertNotEquals(50.1, other.lat, 1.0)
        assertEquals(45.0, other.lon, 1.0)
    }

    @Test
    fun scaleFactorMultipliesTheRasterScale() {
        val base = load("Plain").scaleFactor
        assertEquals(2 * base, load("Doubled", 256, "scaleFactor" to "2").scaleFactor, 1e-6f)
        assertEquals(base, load("Blank", 256, "scaleFactor" to " ").scaleFactor, 1e-6f)
    }

    @Test
    fun tilesOfAMultipleOf256DrawTheLevelsAtThatMultiple() {
        val normal = load("Normal", 256).parts()[0].scale.toDouble()
        assertEquals(2.0, load("Retina", 512).parts()[0].scale / normal, 1e-6)
        assertEquals(1.0, load("Odd", 384).parts()[0].scale / normal, 1e-6)
    }
}
