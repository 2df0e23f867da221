package o

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * Elevation from an HGT file in the app's elevation (SRTM) folder: a small 11 x 11 tile
 * N49E016.hgt (big-endian 16-bit samples, 250 m everywhere) is written where the tile's area
 * looks for it, and the code's HGT reader (ElevationCache over HgtFileReader, the engine the
 * altitude filler runs) sets the elevation of a point inside the tile.
 */
@RunWith(RobolectricTestRunner::class)
class AltitudeHgtReadTest {

    private var tile: File? = null

    @After
    fun tearDown() {
        tile?.delete()
    }

    @Test
    fun pointInTileGetsElevationFromHgtFile() {
        val area = HgtFileAreaCache.write(16, 49)
        assertEquals("N49E016.hgt", area.fileName)
        val file = area.basicFile
        tile = file
        file.parentFile!!.mkdirs()
        DataOutputStream(FileOutputStream(file)).use { out ->
            repeat(11 * 11) { out.writeShort(250) }
        }
        assertTrue(file.parentFile!!.listFiles()!!.any { it.name == "N49E016.hgt" })

        val point = TrackPoint(49.5, 16.5)
        val cache = ElevationCache(listOf(point))
        assertTrue(cache.missingFiles().isEmpty())
        assertTrue(cache.processElevations(null))
        assertEquals(250.0, point.elevation, 0.01)
    }
}
