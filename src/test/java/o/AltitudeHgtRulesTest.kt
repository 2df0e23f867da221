package o

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * The rules by which the altitude filler (ElevationCache over HgtFileArea and HgtFileReader) reads
 * the elevation (SRTM) files: the tile of a point south or west of 0 is the floored one and is
 * named S/W, a sample below sea level reads negative, the void sample (-32768) leaves the point
 * without elevation, a file whose size is no square grid counts as missing, and an area marked
 * as having no data is not asked for again.
 */
@RunWith(RobolectricTestRunner::class)
class AltitudeHgtRulesTest {

    private val made = ArrayList<File>()

    @Before
    fun setUp() {
        HgtFileAreaCache.clear()
        ElevationCache.destroyCache()
    }

    @After
    fun tearDown() {
        made.forEach { it.delete() }
        HgtFileAreaCache.clear()
        ElevationCache.destroyCache()
    }

    // an 11 x 11 tile of [value] samples for the area (lon, lat), [cut] bytes short
    private fun tile(lon: Int, lat: Int, value: Int, cut: Int = 0): HgtFileArea {
        val area = HgtFileArea(lon, lat)
        val file = area.basicFile
        file.parentFile!!.mkdirs()
        made.add(file)
        val out = java.io.ByteArrayOutputStream()
        DataOutputStream(out).use { d -> repeat(11 * 11) { d.writeShort(value) } }
        val bytes = out.toByteArray()
        FileOutputStream(file).use { it.write(bytes, 0, bytes.size - cut) }
        return area
    }

    @Test
    fun pointSouthWestOfZeroReadsTheFlooredTile() {
        val area = tile(-71, -13, 500)
        assertEquals("S13W071.hgt", area.fileName)
        val point = TrackPoint(-12.3, -70.5)
        val cache = ElevationCache(listOf(point))
        assertTrue(cache.missingFiles().isEmpty())
        assertTrue(cache.processElevations(null))
        assertEquals(500.0, point.elevation, 0.01)
    }

    @Test
    fun sampleBelowSeaLevelReadsNegative() {
        tile(35, 31, -20)
        val point = TrackPoint(31.5, 35.5)
        assertTrue(ElevationCache(listOf(point)).processElevations(null))
        assertEquals(-20.0, point.elevation, 0.01)
    }

    @Test
    fun voidSampleLeavesPointWithoutElevation() {
        tile(12, 47, -32768)
        val point = TrackPoint(47.5, 12.5)
        point.elevation = 123.0
        assertTrue(ElevationCache(listOf(point)).processElevations(null))
        assertFalse(point.hasAltitude())
    }

    @Test
    fun truncatedFileCountsAsMissing() {
        tile(13, 48, 250, cut = 1)
        val point = TrackPoint(48.5, 13.5)
        val cache = ElevationCache(listOf(point))
        assertEquals(listOf("N48E013"), cache.missingFiles().map { it.describe() })
        assertTrue(cache.processElevations(null))
        // the file is not read: the point gets the elevation of an area without data
        assertEquals(0.0, point.elevation, 0.0)
    }

    @Test
    fun areaMarkedWithoutDataIsNotAskedForAgain() {
        val point = TrackPoint(-45.5, -170.5)
        assertEquals(listOf("S46W171"), ElevationCache(listOf(point)).missingFiles().map { it.describe() })
        HgtFileAreaCache.clear()
        val area = HgtFileArea(-171, -46)
        area.markEmpty()
        made.add(File(area.basicFile.parentFile, "S46W171.empty"))
        val cache = ElevationCache(listOf(point))
        assertTrue(cache.missingFiles().isEmpty())
        assertTrue(cache.processElevations(null))
        assertEquals(0.0, point.elevation, 0.0)
    }
}
