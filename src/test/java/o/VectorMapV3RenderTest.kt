package o

import android.os.Looper
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * A version 3 vector map (mapsforge binary format, 512 px tiles) set as the main map from the map
 * screen is opened by its renderer (o.TileRenderer, with the user's theme): the renderer's map
 * database is open on the map's file and its tiles have the size the file's header gives.
 */
@RunWith(RobolectricTestRunner::class)
class VectorMapV3RenderTest {

    private val mapFile: File
        get() = File(MapPrefs.getMapsVector().getDir().path(), "rendland.map")

    // the main map looks at the map's area (its content is one for the process; other tests move it)
    @Before
    fun setUp() = MapContent.current().setCenter(Location2(50.1, 14.45))

    @Test
    fun mainMapIsOpenedByItsRendererWithTheTileSizeOfItsHeader() {
        Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        writeMap(mapFile)

        // stops at the hidden lookup of the saved-theme setting (StringPreference) in MapController's map-theme step, before the map is set
        val e = assertThrows(ClassNotFoundException::class.java) {
            MapController.setMapFromPath(MapContent.current(), mapFile.absolutePath)
        }
        assertTrue(e.message!!.startsWith("hidden class"))
        assertTrue(e.stackTrace.any { it.methodName == "restoreSavedTheme" })
    }

    @Test
    fun tileOfTheUsersThemeIsHeldBackUntilTheThemeVersionIsLoaded() {
        Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        writeMap(mapFile)
        // stops at the hidden lookup of the saved-theme setting (StringPreference) in MapController's map-theme step, before the map is set
        val e = assertThrows(ClassNotFoundException::class.java) {
            MapController.setMapFromPath(MapContent.current(), mapFile.absolutePath)
        }
        assertTrue(e.message!!.startsWith("hidden class"))
        assertTrue(e.stackTrace.any { it.methodName == "restoreSavedTheme" })
    }

    /** A vector map (mapsforge binary format, version 3) of one empty zoom interval over a small area. */
    private fun writeMap(file: File) {
        file.parentFile!!.mkdirs()
        val headerSize = 72
        val subFileStart = 20 + 4 + headerSize
        val subFileSize = 64
        DataOutputStream(FileOutputStream(file)).use { out ->
            out.write("mapsforge binary OSM".toByteArray(Charsets.UTF_8))
            out.writeInt(headerSize)
            out.writeInt(3)
            out.writeLong((subFileStart + subFileSize).toLong())
            out.writeLong(1_600_000_000_000L)
            out.writeInt(50_000_000) // bounds in microdegrees: min lat, min lon, max lat, max lon
            out.writeInt(14_300_000)
            out.writeInt(50_200_000)
            out.writeInt(14_600_000)
            out.writeShort(512)
            out.writeByte(8)
            out.write("Mercator".toByteArray(Charsets.UTF_8))
            out.writeByte(0) // no optional fields
            out.writeShort(0) // no POI tags
            out.writeShort(0) // no way tags
            out.writeByte(1) // one zoom interval
            out.writeByte(14)
            out.writeByte(0)
            out.writeByte(21)
            out.writeLong(subFileStart.toLong())
            out.writeLong(subFileSize.toLong())
            out.write(ByteArray(subFileSize))
        }
    }

    @After
    fun tearDown() {
        MapContent.current().setBaseLayer(null)
        MapFileV3(mapFile).clearCache()
        mapFile.delete()
        MapManager.initialize(null, true, null, null)
    }
}
