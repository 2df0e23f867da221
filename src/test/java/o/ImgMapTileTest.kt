package o

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * An IMG vector map opened as the app opens it (`MapController.setMapFromPath` on the main screen,
 * `MapManager` making a `FileMapSource` of the ".img" file) gets zoom levels, and its tile is drawn
 * by the first commit's renderer: `BitmapRenderer` over `ChartRenderer3` and `MapDrawer`, which
 * walk the map's tiles through its `TileReader`s and clear the tile to white.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImgMapTileTest {

    private val dir = File(StorageRoots.getAppDir(), MapPrefs.getMapsPersonal().getDirName())
    private val mapFile = File(dir, "Tiles.img")

    @After
    fun tearDown() {
        MapContent.current().zoom = 8
        MapContent.current().setCenter(Location2(0.0, 0.0))
        if (mapFile.exists()) FileMapSource(mapFile).clearCache()
        mapFile.delete()
    }

    /**
     * Writes an IMG file (512-byte blocks) with one tile: its TRE (bounds, two levels of 22 and 24
     * bits, one subdivision over the whole tile) in block 5 and its RGN in block 6.
     */
    private fun writeImg(north: Int, east: Int, south: Int, west: Int) {
        dir.mkdirs()
        val b = ByteArray(0xe00)
        fun u16(at: Int, v: Int) { b[at] = v.toByte(); b[at + 1] = (v shr 8).toByte() }
        fun u24(at: Int, v: Int) { u16(at, v); b[at + 2] = (v shr 16).toByte() }
        fun u32(at: Int, v: Int) { u16(at, v); u16(at + 2, v shr 16) }
        fun text(at: Int, s: String) = s.toByteArray().copyInto(b, at)
        text(0x10, "DSKIMG"); text(0x41, "GARMIN")
        b[0x61] = 9; b[0x62] = 0
        b[0x400] = 1; text(0x401, "        "); text(0x409, "   "); u32(0x40c, 0xa00)
        b[0x600] = 1; text(0x601, "12345678"); text(0x609, "TRE"); u32(0x60c, 0x200); u16(0x620, 5)
        b[0x800] = 1; text(0x801, "12345678"); text(0x809, "RGN"); u32(0x80c, 0x200); u16(0x820, 6)
        val tre = 0xa00
        u16(tre, 0x74); text(tre + 2, "GARMIN TRE")
        u24(tre + 0x15, north); u24(tre + 0x18, east); u24(tre + 0x1b, south); u24(tre + 0x1e, west)
        u32(tre + 0x21, 0x74); u32(tre + 0x25, 8); u32(tre + 0x29, 0x7c); u32(tre + 0x2d, 16)
        b[tre + 0x74] = 1; b[tre + 0x75] = 22; u16(tre + 0x76, 1)
        b[tre + 0x78] = 0; b[tre + 0x79] = 24; u16(tre + 0x7a, 1)
        // the subdivision: its centre and half sizes (last of its level), no children
        u24(tre + 0x80, (west + east) / 2); u24(tre + 0x83, (south + north) / 2)
        u16(tre + 0x86, 0x8000 or ((east - west) / 8)); u16(tre + 0x88, (north - south) / 8)
        text(0xc00, "RGN")
        mapFile.writeBytes(b)
    }

    @Test
    fun anImgMapGetsZoomLevelsAndItsTileIsDrawnByTheRenderer() {
        writeImg(north = 0x200000, east = 0x0c0000, south = 0x1f0000, west = 0x0a0000)
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        try {
            MapController.setMapFromPath(MapContent.current(), mapFile.absolutePath, MapController.SetMapMode.SILENT)
        } catch (e: ClassNotFoundException) {
            // the new layer's start stops at the hidden lookup of MapLayerLocal.onCreate (left as it is)
            assertTrue(e.message!!.startsWith("hidden class"))
        }
        val layer = MapContent.current().currentMap() as MapLayerLocal
        val map = layer.source() as FileMapSource
        assertTrue(map.parts().size > 1)

        // the main screen's map over the map's box asks the layer for its tiles, each with its curve
        val content = MapContent.current()
        content.zoom = 8
        content.setCenter(Location2(44.3, 15.5))
        val view = find(main.findViewById(R.id.main_content)) as MapView
        view.measure(View.MeasureSpec.makeMeasureSpec(512, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(512, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 512, 512)
        view.draw(Canvas(Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888)))
        val request = layer.tileSnapshot().first { it.source === map }
        val tile = map.loadTile(request)
        assertNotSame(MapTileRenderer.getFallbackBitmap, tile.image)
        assertEquals(request.width(), tile.image!!.width)
        assertEquals(Color.WHITE, tile.image!!.getPixel(request.width() / 2, request.height() / 2))
    }

    private fun find(v: View): View? {
        if (v is MapView) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
        return null
    }
}
