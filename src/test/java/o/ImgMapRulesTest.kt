package o

import common.AppHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * How an IMG vector map (`FileMapSource`, made by `MapManager` for a ".img" file) takes its
 * coverage when it loads: its tiles are opened through `TileReader` and `SubfileSection`, and the
 * bounds of each tile's TRE section (north, east, south, west in 24-bit map units, 2^24 to 360
 * degrees) make the box; a section marked locked is not read, and the default coverage stays.
 */
@RunWith(RobolectricTestRunner::class)
class ImgMapRulesTest {

    private val dir = File(StorageRoots.getAppDir(), MapPrefs.getMapsPersonal().getDirName())
    private val mapFile = File(dir, "Tiles.img")

    @After
    fun tearDown() {
        if (mapFile.exists()) FileMapSource(mapFile).clearCache()
        mapFile.delete()
    }

    /** Writes an IMG file (512-byte blocks) with one tile whose TRE holds the given bounds. */
    private fun writeImg(north: Int, east: Int, south: Int, west: Int, locked: Boolean = false) {
        dir.mkdirs()
        val b = ByteArray(0xa00)
        fun u16(at: Int, v: Int) { b[at] = v.toByte(); b[at + 1] = (v shr 8).toByte() }
        fun u24(at: Int, v: Int) { u16(at, v); b[at + 2] = (v shr 16).toByte() }
        fun u32(at: Int, v: Int) { u16(at, v); u16(at + 2, v shr 16) }
        fun text(at: Int, s: String) = s.toByteArray().copyInto(b, at)
        text(0x10, "DSKIMG"); text(0x41, "GARMIN")
        b[0x61] = 9; b[0x62] = 0
        // the directory: the header's own entry (no name), then the tile's TRE in block 4
        b[0x400] = 1; text(0x401, "        "); text(0x409, "   "); u32(0x40c, 0x800)
        b[0x600] = 1; text(0x601, "12345678"); text(0x609, "TRE"); u32(0x60c, 0x200); u16(0x620, 4)
        u16(0x800, 0x74); text(0x802, "GARMIN TRE")
        if (locked) b[0x80d] = 1
        u24(0x815, north); u24(0x818, east); u24(0x81b, south); u24(0x81e, west)
        mapFile.writeBytes(b)
    }

    @Test
    fun coverageIsTheBoxOfTheTilesTreBounds() {
        writeImg(north = 0x200000, east = 0x0c0000, south = 0x1f0000, west = 0x0a0000)
        val map = MapManager.loadMapFileIfValid(mapFile, false) as FileMapSource
        map.load()
        assertEquals(
            setOf(Coordinate(14.0625, 45.0), Coordinate(16.875, 45.0), Coordinate(16.875, 43.59375),
                Coordinate(14.0625, 43.59375)),
            map.coverage!!.coordinates().map { Coordinate(it.x, it.y) }.toSet())
    }

    @Test
    fun lockedTileKeepsTheDefaultCoverage() {
        writeImg(north = 0x200000, east = 0x0c0000, south = 0x1f0000, west = 0x0a0000, locked = true)
        val map = MapManager.loadMapFileIfValid(mapFile, false) as FileMapSource
        map.load()
        assertEquals(AppHolder.instance.defaultCoverage().coordinates().toList(), map.coverage!!.coordinates().toList())
    }
}
