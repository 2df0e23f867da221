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
import java.io.DataOutputStream
import java.io.File

/**
 * How a GEMF map set as the main map (`GemfMapSource` through `MapController.setMapFromPath`) reads
 * its tiles by the format's layout: a range's tiles stored column by column (x, then y within it),
 * each by an 8-byte offset and a 4-byte length, a length of 0 for a tile not held; offsets counted
 * over the main file and its "-1", "-2" parts in turn; the file's zoom 8 below the map's, one level
 * per zoom over all its ranges; another version or tile size is no map; a source name with an
 * unclosed provider mark ("<Locus;7") is still a map.
 */
@RunWith(RobolectricTestRunner::class)
class GemfTileRulesTest {

    private val dir = File(StorageRoots.getAppDir(), MapPrefs.getMapsPersonal().getDirName())
    private val mapFile = File(dir, "Ranges.gemf")

    @After
    fun tearDown() {
        MapContent.current().setBaseLayer(null)
        if (mapFile.exists()) GemfMapSource(mapFile).clearCache()
        for (i in 0..3) File(if (i == 0) mapFile.path else mapFile.path + "-" + i).delete()
        MapManager.initialize(null, true, null, null)
        for (p in ProjectManager.getInstance().sorted(ProjectsManager.SortOrder.RECENTLY_USED)) {
            ProjectManager.getInstance().removeProject(p)
        }
    }

    private fun png(color: Int) = ByteArrayOutputStream().also {
        Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
            .compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    /** One range of the file: zoom, columns and rows, and the tiles' data by (x, y) (null: not held). */
    private class Range(val z: Int, val x0: Int, val x1: Int, val y0: Int, val y1: Int, val tiles: Map<Pair<Int, Int>, ByteArray?>)

    /**
     * Writes a GEMF file (version 4, 256 px tiles, one source) of [ranges]; the tiles' data go into
     * parts of the file so that part i (0 the main file) holds the tiles listed in [split] i, each
     * part starting with its first tile.
     */
    private fun writeGemf(ranges: List<Range>, split: List<List<Pair<Int, Pair<Int, Int>>>>? = null, version: Int = 4, tileSize: Int = 256, label: String = "Test") {
        dir.mkdirs()
        val name = label.toByteArray()
        val headerSize = 4 + 4 + 4 + (4 + 4 + name.size) + 4 + ranges.size * 32
        val tableSize = ranges.sumOf { (it.x1 - it.x0 + 1) * (it.y1 - it.y0 + 1) * 12 }
        // the order of the tiles' data: by part, else the ranges' order
        val order = split ?: listOf(ranges.flatMapIndexed { r, range ->
            range.tiles.filterValues { it != null }.keys.map { r to it }
        })
        val offsets = HashMap<Pair<Int, Pair<Int, Int>>, Long>()
        var global = (headerSize + tableSize).toLong()
        val partData = order.map { part ->
            val out = ByteArrayOutputStream()
            for (key in part) {
                offsets[key] = global + out.size()
                out.write(ranges[key.first].tiles[key.second]!!)
            }
            global += out.size()
            out.toByteArray()
        }
        val main = ByteArrayOutputStream()
        DataOutputStream(main).apply {
            writeInt(version); writeInt(tileSize)
            writeInt(1); writeInt(0); writeInt(name.size); write(name)
            writeInt(ranges.size)
            var tableOffset = headerSize.toLong()
            for (r in ranges) {
                writeInt(r.z); writeInt(r.x0); writeInt(r.x1); writeInt(r.y0); writeInt(r.y1); writeInt(0)
                writeLong(tableOffset)
                tableOffset += (r.x1 - r.x0 + 1) * (r.y1 - r.y0 + 1) * 12
            }
            for ((ri, r) in ranges.withIndex()) {
                for (x in r.x0..r.x1) for (y in r.y0..r.y1) {
                    val data = r.tiles[x to y]
                    writeLong(if (data == null) 0L else offsets[ri to (x to y)]!!)
                    writeInt(data?.size ?: 0)
                }
            }
            flush()
        }
        assertEquals((headerSize + tableSize), main.size())
        main.write(partData[0])
        mapFile.writeBytes(main.toByteArray())
        for (i in 1 until partData.size) File(mapFile.path + "-" + i).writeBytes(partData[i])
    }

    private fun openMap(): Pair<MapLayerLocal, GemfMapSource> {
        try {
            MapController.setMapFromPath(MapContent.current(), mapFile.absolutePath, MapController.SetMapMode.SILENT)
        } catch (e: ClassNotFoundException) {
            // the new layer's start stops at the hidden lookup of MapLayerLocal.onCreate (left as it is)
            assertTrue(e.message!!.startsWith("hidden class"))
        }
        val layer = MapContent.current().currentMap() as MapLayerLocal
        return layer to layer.source() as GemfMapSource
    }

    private fun GemfMapSource.tile(layer: MapLayerLocal, zoom: Int, x: Int, y: Int): TileContent {
        val c = parts().first { it.id == zoom }.calibration()
        return loadTile(createRequest(layer, c, x, y, zoom))
    }

    private fun TileContent.color() = image!!.getPixel(0, 0)

    @Test
    fun tilesAreReadColumnByColumnAndOneNotHeldIsMissing() {
        Robolectric.buildActivity(MainActivityGis::class.java).setup()
        // zoom 1, 2 x 2 tiles: (0,0) red, (0,1) blue, (1,0) green, (1,1) not held
        writeGemf(listOf(Range(1, 0, 1, 0, 1, mapOf(
            (0 to 0) to png(Color.RED), (0 to 1) to png(Color.BLUE), (1 to 0) to png(Color.GREEN), (1 to 1) to null))))
        val (layer, map) = openMap()
        // the file's zoom 1 is the map's 9
        assertEquals(listOf(9), map.parts().map { it.id })
        assertEquals(Color.RED, map.tile(layer, 9, 0, 0).color())
        assertEquals(Color.BLUE, map.tile(layer, 9, 0, 1).color())
        assertEquals(Color.GREEN, map.tile(layer, 9, 1, 0).color())
        assertSame(MapTileRenderer.missingBitmap(), map.tile(layer, 9, 1, 1).image)
    }

    @Test
    fun rangesOfOneZoomMakeOneLevelAndATileOutsideThemIsMissing() {
        Robolectric.buildActivity(MainActivityGis::class.java).setup()
        // zoom 1: column 0 whole and the top-right tile, in two ranges; zoom 2: one tile (3, 3)
        writeGemf(listOf(
            Range(1, 0, 0, 0, 1, mapOf((0 to 0) to png(Color.RED), (0 to 1) to png(Color.BLUE))),
            Range(1, 1, 1, 0, 0, mapOf((1 to 0) to png(Color.GREEN))),
            Range(2, 3, 3, 3, 3, mapOf((3 to 3) to png(Color.YELLOW)))))
        val (layer, map) = openMap()
        assertEquals(listOf(9, 10), map.parts().map { it.id }.sorted())
        val z9 = map.parts().first { it.id == 9 }.geometry()
        assertEquals(listOf(-180L, 180L, -85L, 85L), listOf(z9.minX(), z9.maxX(), z9.minY(), z9.maxY()).map { Math.round(it) })
        // the east half's lower tile is in no range
        assertEquals(Color.GREEN, map.tile(layer, 9, 1, 0).color())
        assertSame(MapTileRenderer.missingBitmap(), map.tile(layer, 9, 1, 1).image)
        assertEquals(Color.YELLOW, map.tile(layer, 10, 3, 3).color())
        val z10 = map.parts().first { it.id == 10 }.geometry()
        assertEquals(listOf(90L, 180L), listOf(z10.minX(), z10.maxX()).map { Math.round(it) })
    }

    @Test
    fun offsetsRunOnIntoTheFilesParts() {
        Robolectric.buildActivity(MainActivityGis::class.java).setup()
        // main file: red; part -1 starts with blue and holds green after it; part -2 starts with yellow
        val range = Range(1, 0, 1, 0, 1, mapOf(
            (0 to 0) to png(Color.RED), (0 to 1) to png(Color.BLUE), (1 to 0) to png(Color.GREEN), (1 to 1) to png(Color.YELLOW)))
        writeGemf(listOf(range), listOf(
            listOf(0 to (0 to 0)),
            listOf(0 to (0 to 1), 0 to (1 to 0)),
            listOf(0 to (1 to 1))))
        val (layer, map) = openMap()
        assertEquals(Color.RED, map.tile(layer, 9, 0, 0).color())
        // a tile starting a part: its offset is the length of the parts before it
        assertEquals(Color.BLUE, map.tile(layer, 9, 0, 1).color())
        assertEquals(Color.GREEN, map.tile(layer, 9, 1, 0).color())
        assertEquals(Color.YELLOW, map.tile(layer, 9, 1, 1).color())
    }

    @Test
    fun anotherVersionOrTileSizeIsNoMap() {
        val tiles = mapOf((0 to 0) to png(Color.RED))
        writeGemf(listOf(Range(0, 0, 0, 0, 0, tiles)), version = 3)
        assertNull(MapManager.loadMapFileIfValid(mapFile))
        GemfMapSource(mapFile).clearCache()
        writeGemf(listOf(Range(0, 0, 0, 0, 0, tiles)), tileSize = 512)
        assertNull(MapManager.loadMapFileIfValid(mapFile))
        GemfMapSource(mapFile).clearCache()
        writeGemf(listOf(Range(0, 0, 0, 0, 0, tiles)))
        assertEquals(listOf(8), MapManager.loadMapFileIfValid(mapFile)!!.parts().map { it.id })
    }

    @Test
    fun aSourceNamedWithAnUnclosedProviderMarkIsStillAMap() {
        writeGemf(listOf(Range(0, 0, 0, 0, 0, mapOf((0 to 0) to png(Color.RED)))), label = "Trails <Locus;7")
        assertEquals(listOf(8), MapManager.loadMapFileIfValid(mapFile)!!.parts().map { it.id })
    }
}
