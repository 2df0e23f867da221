package o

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
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.zip.Deflater

/**
 * A CompeGPS/TwoNav RMAP map (`RmapMapFile`, as `MapManager` picks it by its ".rmap" name):
 * little-endian header "CompeGPSRasterImage", the whole image's width and height (stored
 * negative), tile size, an offset to the text metadata and a palette of blue, green, red and an
 * inverted alpha; each level's table of tile offsets row by row; a tile either an image as it is
 * (type 7) or deflated palette indexes (type 2). The metadata's calibration points are given as
 * x, y, type, longitude, latitude of the whole image and scaled to each level; an encrypted file,
 * another header or a lost metadata offset is no map.
 */
@RunWith(RobolectricTestRunner::class)
class RmapMapRulesTest {

    private val mapFile = File(File(StorageRoots.getAppDir(), MapPrefs.getMapsPersonal().getDirName()), "Area.rmap")

    @After
    fun tearDown() {
        MapContent.current().setBaseLayer(null)
        if (mapFile.exists()) RmapMapFile(mapFile).clearCache()
        mapFile.delete()
        MapManager.initialize(null, true, null, null)
        for (p in ProjectManager.getInstance().sorted(ProjectsManager.SortOrder.RECENTLY_USED)) {
            ProjectManager.getInstance().removeProject(p)
        }
    }

    private fun png(color: Int) = ByteArrayOutputStream().also {
        Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
            .compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    private class Out {
        val buf: ByteBuffer = ByteBuffer.allocate(8_000_000).order(ByteOrder.LITTLE_ENDIAN)
        fun int(v: Int) = apply { buf.putInt(v) }
        fun long(v: Long) = apply { buf.putLong(v) }
        fun bytes(b: ByteArray) = apply { buf.put(b) }
        val pos get() = buf.position().toLong()
    }

    private val metadata = """
        Version=2
        Projection=2,Geographic
        Datum=WGS 84
        <Calibration>
        P0=0.00000000,0.00000000,A,10.00000000,50.00000000
        P1=512.00000000,0.00000000,A,11.00000000,50.00000000
        P2=512.00000000,256.00000000,A,11.00000000,49.50000000
        P3=0.00000000,256.00000000,A,10.00000000,49.50000000
        </Calibration>
    """.trimIndent().replace("\n", "\r\n")

    /**
     * A 512 x 256 px image of two levels: level 0 of two 256 px tiles (the first a red PNG, the
     * second palette indexes 0 on its left half and 1 on its right), level 1 of one blue PNG.
     */
    private fun writeRmap(variant: Int = 10, header: String = "CompeGPSRasterImage", lostMetadata: Boolean = false) {
        mapFile.parentFile!!.mkdirs()
        // header 95 bytes, then the levels' tables, the tiles and the metadata
        val level0 = 95L
        val level1 = level0 + 16 + 2 * 8
        val tile00 = level1 + 16 + 8
        val red = png(Color.RED)
        val tile01 = tile00 + 8 + red.size
        val indexes = ByteArray(256 * 256) { i -> if (i % 256 < 128) 0 else 1 }
        val packed = ByteArray(200_000)
        val deflater = Deflater().apply { setInput(indexes); finish() }
        val packedSize = deflater.deflate(packed)
        val tile10 = tile01 + 16 + packedSize
        val blue = png(Color.BLUE)
        val meta = tile10 + 8 + blue.size
        val text = metadata.toByteArray(Charsets.UTF_8)

        val o = Out()
        o.bytes(header.toByteArray(Charsets.UTF_8)).int(variant).int(7).int(0)
            .int(512).int(-256).int(8).int(1).int(256).int(256)
            .long(if (lostMetadata) 0L else meta)
            .int(2)
            // palette: blue, green, red, 255 - alpha
            .bytes(byteArrayOf(0x10, 0x20, 0x30, 0x00))
            .bytes(byteArrayOf(0x40, 0x50, 0x60, 0x7F))
            .int(2).long(level0).long(level1)
        assertEquals(level0, o.pos)
        o.int(512).int(-256).int(2).int(1).long(tile00).long(tile01)
        o.int(256).int(-128).int(1).int(1).long(tile10)
        assertEquals(tile00, o.pos)
        o.int(7).int(red.size).bytes(red)
        o.int(2).int(256).int(-256).int(packedSize).bytes(packed.copyOf(packedSize))
        o.int(7).int(blue.size).bytes(blue)
        assertEquals(meta, o.pos)
        o.int(0).int(text.size).bytes(text)
        mapFile.writeBytes(o.buf.array().copyOf(o.buf.position()))
    }

    private fun openMap(): Pair<MapLayerLocal, RmapMapFile> {
        Robolectric.buildActivity(MainActivityGis::class.java).setup()
        try {
            MapController.setMapFromPath(MapContent.current(), mapFile.absolutePath, MapController.SetMapMode.SILENT)
        } catch (e: ClassNotFoundException) {
            // the new layer's start stops at the hidden lookup of MapLayerLocal.onCreate (left as it is)
            assertTrue(e.message!!.startsWith("hidden class"))
        }
        val layer = MapContent.current().currentMap() as MapLayerLocal
        return layer to layer.source() as RmapMapFile
    }

    private fun RmapMapFile.level(width: Long) = parts().single { it.calibration().xMax == width }

    private fun RmapMapFile.tile(layer: MapLayerLocal, width: Long, x: Int, y: Int): TileContent {
        val c = level(width).calibration()
        return loadTile(createRequest(layer, c, x, y, c.zoom))
    }

    @Test
    fun eachLevelCoversTheCalibratedAreaOfTheWholeImage() {
        writeRmap()
        val (_, map) = openMap()
        assertEquals(2, map.parts().size)
        for (width in listOf(512L, 256L)) {
            val g = map.level(width).geometry()
            assertEquals(10.0, g.minX(), 1e-6)
            assertEquals(11.0, g.maxX(), 1e-6)
            assertEquals(49.5, g.minY(), 1e-6)
            assertEquals(50.0, g.maxY(), 1e-6)
        }
        // the smaller level's image is stored with its own height, negative
        assertEquals(128L, map.level(256L).calibration().yMax)
    }

    /** Same alpha, red, green and blue within 1 (a half-transparent pixel is stored premultiplied). */
    private fun assertColor(expected: Int, actual: Int) {
        assertEquals(Color.alpha(expected), Color.alpha(actual))
        assertEquals(Color.red(expected).toDouble(), Color.red(actual).toDouble(), 1.0)
        assertEquals(Color.green(expected).toDouble(), Color.green(actual).toDouble(), 1.0)
        assertEquals(Color.blue(expected).toDouble(), Color.blue(actual).toDouble(), 1.0)
    }

    @Test
    fun tilesAreReadFromTheLevelsTableAsImagesOrPaletteIndexes() {
        writeRmap()
        val (layer, map) = openMap()
        assertEquals(Color.RED, map.tile(layer, 512L, 0, 0).image!!.getPixel(5, 5))
        // palette entry 0: red 0x30, green 0x20, blue 0x10, alpha 255 - 0
        val palette = map.tile(layer, 512L, 1, 0).image!!
        assertColor(Color.argb(255, 0x30, 0x20, 0x10), palette.getPixel(5, 5))
        // entry 1 on the right half: alpha 255 - 0x7F = 128
        assertColor(Color.argb(128, 0x60, 0x50, 0x40), palette.getPixel(200, 5))
        assertEquals(Color.BLUE, map.tile(layer, 256L, 0, 0).image!!.getPixel(5, 5))
    }

    @Test
    fun anEncryptedFileAnotherHeaderOrALostMetadataOffsetIsNoMap() {
        writeRmap(variant = 9)
        assertNull(MapManager.loadMapFileIfValid(mapFile))
        RmapMapFile(mapFile).clearCache()
        writeRmap(header = "CompeGPSVectorImage")
        assertNull(MapManager.loadMapFileIfValid(mapFile))
        RmapMapFile(mapFile).clearCache()
        writeRmap(lostMetadata = true)
        assertNull(MapManager.loadMapFileIfValid(mapFile))
        RmapMapFile(mapFile).clearCache()
        // the same file with its offset is a map
        writeRmap()
        assertEquals(2, MapManager.loadMapFileIfValid(mapFile)!!.parts().size)
    }
}
