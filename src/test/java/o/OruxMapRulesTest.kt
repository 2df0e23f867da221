package o

import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.Color
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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
 * How an OruxMaps map (`OruxMapsCache`: an .otrk2.xml file naming its layers beside their tiles'
 * database) is read when set as the main map: each layer's corners (TL, TR, BL, BR) stand at the
 * corners of the layer's whole image (MapDimensions), not of one of its chunks; the layer's level
 * is its zoom 8 above the file's and its tiles are the rows of the file's zoom, column and row;
 * the database is OruxMapsImages.db, else the map's name with ".sqlite", and without one there
 * is no map.
 */
@RunWith(RobolectricTestRunner::class)
class OruxMapRulesTest {

    private val dir = File(File(StorageRoots.getAppDir(), MapPrefs.getMapsPersonal().getDirName()), "Orux")
    private val xml = File(dir, "Orux.otrk2.xml")

    @After
    fun tearDown() {
        MapContent.current().setBaseLayer(null)
        if (xml.exists()) OruxMapsCache(xml).clearCache()
        dir.deleteRecursively()
        MapManager.initialize(null, true, null, null)
        for (p in ProjectManager.getInstance().sorted(ProjectsManager.SortOrder.RECENTLY_USED)) {
            ProjectManager.getInstance().removeProject(p)
        }
    }

    private fun png(color: Int) = ByteArrayOutputStream().also {
        Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
            .compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    /** A layer of [level] (the file's zoom): 2 x 1 chunks of 256 px, the image 512 x 256, lon 10..20, lat 40..50. */
    private fun layer(level: Int) = """
        <OruxTracker versionCode="2.1">
        <MapCalibration layers="false" layerLevel="$level">
        <MapName><![CDATA[Orux $level]]></MapName>
        <MapChunks xMax="2" yMax="1" datum="WGS84" projection="Mercator" img_height="256" img_width="256" file_name="Orux $level" />
        <MapDimensions height="256" width="512" />
        <MapBounds minLat="40" maxLat="50" minLon="10" maxLon="20" />
        <CalibrationPoints>
        <CalibrationPoint corner="TL" lon="10" lat="50" />
        <CalibrationPoint corner="BR" lon="20" lat="40" />
        <CalibrationPoint corner="TR" lon="20" lat="50" />
        <CalibrationPoint corner="BL" lon="10" lat="40" />
        </CalibrationPoints>
        </MapCalibration>
        </OruxTracker>
    """.trimIndent()

    private fun writeMap(levels: List<Int>, dbName: String? = "OruxMapsImages.db") {
        dir.mkdirs()
        xml.writeText("""
            <?xml version="1.0" encoding="UTF-8"?>
            <OruxTracker versionCode="3.0">
            <MapCalibration layers="true" layerLevel="0">
            <MapName><![CDATA[Orux]]></MapName>
        """.trimIndent() + "\n" + levels.joinToString("\n") { layer(it) } + "\n</MapCalibration>\n</OruxTracker>\n")
        if (dbName == null) return
        SQLiteDatabase.openOrCreateDatabase(File(dir, dbName), null).use { db ->
            db.execSQL("CREATE TABLE tiles (x int, y int, z int, image blob, PRIMARY KEY (x,y,z))")
            for (z in levels) {
                db.execSQL("INSERT INTO tiles VALUES (?, ?, ?, ?)", arrayOf<Any>(0, 0, z, png(Color.RED)))
                db.execSQL("INSERT INTO tiles VALUES (?, ?, ?, ?)", arrayOf<Any>(1, 0, z, png(Color.BLUE)))
            }
        }
    }

    private fun openMap(): Pair<MapLayerLocal, MapFileBase> {
        Robolectric.buildActivity(MainActivityGis::class.java).setup()
        try {
            MapController.setMapFromPath(MapContent.current(), xml.absolutePath, MapController.SetMapMode.SILENT)
        } catch (e: ClassNotFoundException) {
            // the new layer's start stops at the hidden lookup of MapLayerLocal.onCreate (left as it is)
            assertTrue(e.message!!.startsWith("hidden class"))
        }
        val layer = MapContent.current().currentMap() as MapLayerLocal
        return layer to layer.source() as MapFileBase
    }

    private fun MapFileBase.tile(layer: MapLayerLocal, zoom: Int, x: Int, y: Int): TileContent {
        val c = parts().first { it.id == zoom }.calibration()
        return loadTile(createRequest(layer, c, x, y, zoom))
    }

    @Test
    fun cornersStandAtTheCornersOfTheWholeImage() {
        writeMap(listOf(5))
        val (_, map) = openMap()
        val g = map.parts().single().geometry()
        assertEquals(10.0, g.minX(), 0.1)
        assertEquals(20.0, g.maxX(), 0.1)
        assertEquals(40.0, g.minY(), 0.1)
        assertEquals(50.0, g.maxY(), 0.1)
    }

    @Test
    fun tilesAreTheRowsOfTheFilesZoomColumnAndRow() {
        writeMap(listOf(5, 6))
        val (layer, map) = openMap()
        assertEquals(listOf(13, 14), map.parts().map { it.id }.sorted())
        assertEquals(Color.RED, map.tile(layer, 13, 0, 0).image!!.getPixel(5, 5))
        assertEquals(Color.BLUE, map.tile(layer, 13, 1, 0).image!!.getPixel(5, 5))
        assertEquals(Color.BLUE, map.tile(layer, 14, 1, 0).image!!.getPixel(5, 5))
        // no row for the tile below: the error image
        assertSame(MapTileRenderer.errorBitmap(), map.tile(layer, 13, 0, 1).image)
    }

    @Test
    fun theDatabaseIsOruxMapsImagesElseTheMapsNameAndNoneIsNoMap() {
        writeMap(listOf(5), dbName = null)
        assertNull(MapManager.loadMapFileIfValid(xml))
        OruxMapsCache(xml).clearCache()
        writeMap(listOf(5), dbName = "Orux.sqlite")
        assertNotNull(MapManager.loadMapFileIfValid(xml))
    }
}
