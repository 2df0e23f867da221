package o

import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import com.dradenia.locus.gui.fragments.QuickMapSwitch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * The maps action (10024) started on the main screen as the functions panel starts it opens the
 * quick map switch there: it lists the online maps shown lately and the offline maps near the map's
 * centre (an MBTiles map of zoom 10 made here); the offline map picked becomes the main map (the map
 * layer's start then stops at hidden code, see MapManagerOfflineTest), the online map picked too and
 * the quick switch closes.
 */
@RunWith(RobolectricTestRunner::class)
class QuickMapSwitchTest {

    private val mapFile = File(File(StorageRoots.getAppDir(), MapPrefs.getMapsPersonal().getDirName()), "Centre.mbtiles")

    @Test
    fun quickSwitchListsMapsAndPicksOne() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        // two online maps shown before, the classic OpenStreetMap first
        MapProviderRegistry.reset()
        val osm = MapProviderRegistry.getProvider(10)!!
        val other = MapProviderRegistry.getItems(true).first { it.getId() != 10 }
        MapContent.current().setOnlineMap(osm)
        MapContent.current().setOnlineMap(other)
        makeMbTiles(mapFile)
        MapManager.initialize(null, true, null, null)

        assertTrue(MenuRegistry.open(10024L, main, null, UiAction.FUNCTIONS_PANEL))
        ShadowLooper.idleMainLooper()
        val switch = main.supportFragmentManager.findFragmentById(R.id.main_content) as QuickMapSwitch

        // the maps load on a worker thread, then show on the main thread
        var names = emptyList<String>()
        for (i in 0 until 50) {
            ShadowLooper.idleMainLooper()
            layout(switch.requireView())
            names = collect(switch.requireView()) { it is TextView }.map { (it as TextView).text.toString() }
            if (names.contains("Centre")) break
            Thread.sleep(100)
        }
        assertTrue("rows: $names", names.containsAll(listOf(osm.getName(), other.getName(), "Centre")))

        // the tile lies at the map's default centre, which an earlier test may have moved
        MapContent.current().setCenter(Location2(0.0, 0.0))
        val stop = try {
            click(switch, "Centre")
            null
        } catch (e: ClassNotFoundException) {
            e
        }
        assertTrue(stop!!.message!!.startsWith("hidden class"))
        assertEquals(mapFile.absolutePath, (MapManager.activeMap as MapFileBase).file.absolutePath)

        click(switch, osm.getName())

        assertSame(osm, MapContent.current().onlineMap)
        assertNull(main.supportFragmentManager.findFragmentById(R.id.main_content) as? QuickMapSwitch)
    }

    private fun click(switch: QuickMapSwitch, name: String) {
        val row = collect(switch.requireView()) { it is TextView && it.text.toString() == name }.first()
        generateSequence(row) { it.parent as? View }.first { it.parent is RecyclerView }.performClick()
        ShadowLooper.idleMainLooper()
    }

    // one tile of zoom 10 at the map's centre in an MBTiles database (metadata and tiles tables)
    private fun makeMbTiles(file: File) {
        file.parentFile!!.mkdirs()
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE metadata (name TEXT, value TEXT)")
            db.execSQL("INSERT INTO metadata VALUES (?, ?)", arrayOf("name", "Centre"))
            db.execSQL("INSERT INTO metadata VALUES (?, ?)", arrayOf("format", "png"))
            db.execSQL("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)")
            db.execSQL("INSERT INTO tiles VALUES (?, ?, ?, ?)", arrayOf<Any>(10, 512, 512, png))
        }
    }

    private fun layout(v: View) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        v.layout(0, 0, 480, 800)
    }

    private fun collect(v: View, test: (View) -> Boolean): List<View> {
        val res = ArrayList<View>()
        if (test(v)) res.add(v)
        if (v is ViewGroup) {
            for (i in 0 until v.childCount) res.addAll(collect(v.getChildAt(i), test))
        }
        return res
    }

    @After
    fun tearDown() {
        MapContent.current().setBaseLayer(null)
        MapContent.current().onOnlineMapRejected()
        MapProviderRegistry.reset()
        mapFile.delete()
        File(mapFile.path + "-journal").delete()
        MapManager.initialize(null, true, null, null)
        for (p in ProjectManager.getInstance().sorted(ProjectsManager.SortOrder.RECENTLY_USED)) {
            ProjectManager.getInstance().removeProject(p)
        }
    }
}
