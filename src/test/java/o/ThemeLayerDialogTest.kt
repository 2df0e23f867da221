package o

import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.fragment.app.DialogFragment
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration

/**
 * An offline map of layers of its own (a SQLite map whose "types" table names two layers) is the
 * main map. Its theme settings, opened as LocalThemeManager.openThemeSettings opens them, are the
 * layer dialog ThemeLayerDialog: a check box per layer of the map. A layer switched off is stored
 * for that layer alone, read back by the map; the last layer on can't be switched off. The map's next
 * tile read takes only the layers switched on.
 */
@RunWith(RobolectricTestRunner::class)
class ThemeLayerDialogTest {

    private val mapFile: File
        get() = File(MapPrefs.getMapsPersonal().getDir().getPath(), "layered.sqlitedb")

    private val roadsKey = "KEY_B_MAP_LAYER_TYPE_ptestpack_l1"
    private val contoursKey = "KEY_B_MAP_LAYER_TYPE_ptestpack_l2"

    @Test
    fun layerSwitchedOffIsStoredForThatLayer() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        writeMap(mapFile)

        // the map becomes the main map (where the map is shown now); the new layer's start may stop
        // at the hidden lookup of MapLayerLocal.onCreate (left as it is)
        try {
            MapController.setMapFromPath(MapContent.current(), mapFile.absolutePath, MapController.SetMapMode.SILENT)
        } catch (e: ClassNotFoundException) {
            assertTrue(e.message!!.startsWith("hidden class"))
        }
        idle()

        LocalThemeManager.openThemeSettings(main)
        idle()
        val screen = main.supportFragmentManager.findFragmentByTag(ThemeLayerDialog::class.java.name)
        assertNotNull(screen)
        val root = screen!!.view ?: (screen as DialogFragment).dialog!!.window!!.decorView
        val boxes = views(root).filterIsInstance<CheckBox>()
        assertEquals(listOf("Roads", "Contours"), boxes.map { it.text.toString() })
        assertTrue(boxes.all { it.isChecked })

        // contours switched off: stored for that layer only
        val (roads, contours) = boxes
        contours.isChecked = false
        assertEquals(false, AppSettings.getBoolean(contoursKey, true))
        // the last layer on stays on
        roads.isChecked = false
        assertTrue(roads.isChecked)
        assertEquals(true, AppSettings.getBoolean(roadsKey, true))
        // the map content is refreshed half a second later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

        // the map read again (from its cache, as at a later start): its layers as switched
        val map = MapManager.loadMapFileIfValid(mapFile) as OfflineMapSource
        assertEquals(mapOf("Roads" to true, "Contours" to false),
                map.styleLayers().associate { it.getName() to it.selected() })
    }

    @Test
    fun layerSwitchedOffIsNoLongerRead() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        writeMap(mapFile)
        try {
            MapController.setMapFromPath(MapContent.current(), mapFile.absolutePath, MapController.SetMapMode.SILENT)
        } catch (e: ClassNotFoundException) {
            assertTrue(e.message!!.startsWith("hidden class"))
        }
        idle()
        var layer: MapLayerLocal? = null
        MapContent.current().forEachLayer { if (it is MapLayerLocal) layer = it }
        val map = layer!!.source() as OfflineMapSource
        // the map's tile as it is read now: the one of its first layer switched on (Roads red, Contours blue)
        fun tileColor() = map.loadTile(map.createRequest(layer!!, map.parts()[0].calibration(), 552, 346,
                map.parts()[0].calibration().zoom)).image!!.getPixel(0, 0)
        assertEquals(Color.RED, tileColor())

        LocalThemeManager.openThemeSettings(main)
        idle()
        val screen = main.supportFragmentManager.findFragmentByTag(ThemeLayerDialog::class.java.name)!!
        val root = screen.view ?: (screen as DialogFragment).dialog!!.window!!.decorView
        val (roads, _) = views(root).filterIsInstance<CheckBox>()
        roads.isChecked = false
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

        // roads switched off: the next tile read takes Contours only
        assertEquals(Color.BLUE, tileColor())
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /**
     * A SQLite map (meta table: pack id, name, map type, zoom) of one 256 px tile at zoom 10 (stored
     * at level 25 - 10) and the layers "Roads" (1) and "Contours" (2), both switchable and on.
     */
    private fun writeMap(file: File) {
        file.parentFile!!.mkdirs()
        fun png(color: Int) = ByteArrayOutputStream().also {
            Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE meta (key TEXT, value TEXT)")
            for ((k, v) in listOf("pack_id" to "testpack", "name" to "Layered", "map_type_id" to "6",
                    "zooms" to "15", "center_x" to "14.4", "center_y" to "50.1")) {
                db.execSQL("INSERT INTO meta (key, value) VALUES (?, ?)", arrayOf(k, v))
            }
            db.execSQL("CREATE TABLE types (id INTEGER, level INTEGER, name TEXT, switchable INTEGER, initial_visibility INTEGER)")
            db.execSQL("INSERT INTO types VALUES (?, ?, ?, ?, ?)", arrayOf<Any>(1, 0, "Roads", 1, 1))
            db.execSQL("INSERT INTO types VALUES (?, ?, ?, ?, ?)", arrayOf<Any>(2, 1, "Contours", 1, 1))
            db.execSQL("CREATE TABLE tiles (x INTEGER, y INTEGER, z INTEGER, s INTEGER, type TEXT, image BYTE, PRIMARY KEY (type, x, y, z))")
            db.execSQL("INSERT INTO tiles VALUES (?, ?, ?, ?, ?, ?)", arrayOf<Any>(552, 346, 15, 0, "1", png(Color.RED)))
            db.execSQL("INSERT INTO tiles VALUES (?, ?, ?, ?, ?, ?)", arrayOf<Any>(552, 346, 15, 0, "2", png(Color.BLUE)))
            db.version = 3
        }
    }

    @After
    fun tearDown() {
        MapContent.current().setBaseLayer(null)
        OfflineMapSource(mapFile).clearCache()
        mapFile.delete()
        File(mapFile.path + "-journal").delete()
        MapManager.initialize(null, true, null, null)
        AppSettings.remove(roadsKey)
        AppSettings.remove(contoursKey)
    }
}
