package o

import android.graphics.Bitmap
import android.graphics.Color
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * How a TAR map (`TarMapSource` over `TarTileIndex`: tiles named "<map>_<x px>_<y px>" under one
 * folder, beside an OziExplorer .map calibration at the archive's top) is read when set as the main
 * map: a tile is found by its pixel offset, column by column; a place of the grid no tile fills is
 * an empty tile; the .map's corners in degrees and minutes, south and west negative, bound the
 * level; without a .map or with another datum than WGS 84 there is no map.
 */
@RunWith(RobolectricTestRunner::class)
class TarMapRulesTest {

    private val mapFile = File(File(StorageRoots.getAppDir(), MapPrefs.getMapsPersonal().getDirName()), "Grid.tar")

    @After
    fun tearDown() {
        MapContent.current().setBaseLayer(null)
        if (mapFile.exists()) TarMapSource(mapFile).clearCache()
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

    /** A tar archive (ustar headers) of [entries], name to data. */
    private fun writeTar(entries: List<Pair<String, ByteArray>>) {
        mapFile.parentFile!!.mkdirs()
        val out = ByteArrayOutputStream()
        for ((name, data) in entries) {
            val header = ByteArray(512)
            name.toByteArray().copyInto(header, 0)
            "0000644\u0000".toByteArray().copyInto(header, 100)
            String.format("%011o\u0000", data.size).toByteArray().copyInto(header, 124)
            String.format("%011o\u0000", 0).toByteArray().copyInto(header, 136)
            "        ".toByteArray().copyInto(header, 148)
            header[156] = '0'.code.toByte()
            "ustar\u000000".toByteArray().copyInto(header, 257)
            val sum = header.sumOf { it.toInt() and 0xFF }
            String.format("%06o\u0000 ", sum).toByteArray().copyInto(header, 148)
            out.write(header)
            out.write(data)
            out.write(ByteArray((512 - data.size % 512) % 512))
        }
        out.write(ByteArray(1024))
        mapFile.writeBytes(out.toByteArray())
    }

    /** An OziExplorer .map of a 512 x 512 px image, top left at [top] [north], bottom right at [bottom] [east]. */
    private fun ozi(datum: String, top: String, left: String, bottom: String, right: String) = """
        OziExplorer Map Data File Version 2.2
        Grid
        Grid.png
        1 ,Map Code,
        $datum,WGS 84,   0.0000,   0.0000,WGS 84
        Reserved 1
        Reserved 2
        Magnetic Variation,,,E
        Map Projection,Latitude/Longitude,PolyCal,No,AutoCalOnly,No,BSBUseWPX,No
        Point01,xy,    0,    0,in, deg, $top, $left, grid,   ,           ,           ,N
        Point02,xy,  512,  512,in, deg, $bottom, $right, grid,   ,           ,           ,N
        Point03,xy,     ,     ,in, deg,    ,        ,N,    ,        ,E, grid,   ,           ,           ,N
        IWH,Map Image Width/Height,512,512
    """.trimIndent().replace("\n", "\r\n").toByteArray(Charsets.ISO_8859_1)

    private val northEast = ozi("WGS 84", "50, 0.0000,N", "10, 0.0000,E", "49, 30.0000,N", "10, 45.0000,E")

    /** Tiles (0,0) red, (256,0) blue, (0,256) green; (256,256) not in the archive. */
    private fun tiles() = listOf(
        "Grid/Grid_0_0.png" to png(Color.RED),
        "Grid/Grid_256_0.png" to png(Color.BLUE),
        "Grid/Grid_0_256.png" to png(Color.GREEN))

    private fun openMap(): Pair<MapLayerLocal, TarMapSource> {
        Robolectric.buildActivity(MainActivityGis::class.java).setup()
        try {
            MapController.setMapFromPath(MapContent.current(), mapFile.absolutePath, MapController.SetMapMode.SILENT)
        } catch (e: ClassNotFoundException) {
            // the new layer's start stops at the hidden lookup of MapLayerLocal.onCreate (left as it is)
            assertTrue(e.message!!.startsWith("hidden class"))
        }
        val layer = MapContent.current().currentMap() as MapLayerLocal
        return layer to layer.source() as TarMapSource
    }

    private fun TarMapSource.tile(layer: MapLayerLocal, x: Int, y: Int): TileContent {
        val c = parts().single().calibration()
        return loadTile(createRequest(layer, c, x, y, c.zoom))
    }

    @Test
    fun tilesAreFoundByTheirPixelOffsetColumnByColumn() {
        writeTar(listOf("Grid.map" to northEast) + tiles())
        val (layer, map) = openMap()
        assertEquals(Color.RED, map.tile(layer, 0, 0).image!!.getPixel(5, 5))
        assertEquals(Color.BLUE, map.tile(layer, 1, 0).image!!.getPixel(5, 5))
        assertEquals(Color.GREEN, map.tile(layer, 0, 1).image!!.getPixel(5, 5))
        // the grid's place without a tile is an empty tile, not a failed one
        assertSame(MapTileRenderer.getEmptyTile(), map.tile(layer, 1, 1).image)
    }

    @Test
    fun aTileAddedTwiceInARowEndsTheReadingAndKeepsTheTilesBefore() {
        writeTar(listOf("Grid.map" to northEast) + tiles() + ("Grid/Grid_0_256.png" to png(Color.GREEN)))
        val (layer, map) = openMap()
        assertEquals(Color.RED, map.tile(layer, 0, 0).image!!.getPixel(5, 5))
        assertEquals(Color.GREEN, map.tile(layer, 0, 1).image!!.getPixel(5, 5))
    }

    @Test
    fun theMapsCornersInDegreesAndMinutesBoundTheLevel() {
        writeTar(tiles() + ("Grid.map" to northEast))
        val (_, map) = openMap()
        val g = map.parts().single().geometry()
        assertEquals(10.0, g.minX(), 0.01)
        assertEquals(10.75, g.maxX(), 0.01)
        assertEquals(49.5, g.minY(), 0.01)
        assertEquals(50.0, g.maxY(), 0.01)
    }

    @Test
    fun southAndWestAreNegative() {
        writeTar(listOf("Grid.map" to ozi("WGS 84", "33, 30.0000,S", "70, 15.0000,W", "34, 0.0000,S", "69, 45.0000,W")) + tiles())
        val (_, map) = openMap()
        val g = map.parts().single().geometry()
        assertEquals(-70.25, g.minX(), 0.01)
        assertEquals(-69.75, g.maxX(), 0.01)
        assertEquals(-34.0, g.minY(), 0.01)
        assertEquals(-33.5, g.maxY(), 0.01)
    }

    @Test
    fun withoutACalibrationOrWithAnotherDatumThereIsNoMap() {
        writeTar(tiles())
        assertNull(MapManager.loadMapFileIfValid(mapFile))
        TarMapSource(mapFile).clearCache()
        writeTar(listOf("Grid.map" to ozi("Pulkovo 1942 (1)", "50, 0.0000,N", "10, 0.0000,E", "49, 30.0000,N", "10, 45.0000,E")) + tiles())
        assertNull(MapManager.loadMapFileIfValid(mapFile))
    }
}
