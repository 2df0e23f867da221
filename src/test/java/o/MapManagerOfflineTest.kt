package o

import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.MapPickerLauncher
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * A small MBTiles map made in the app's maps folder is listed by the map manager, opened as
 * MapPickerLauncher opens it over the main screen; picking it sets it as the main map
 * (MapController: the active map and the main map content's base layer). The new map layer's
 * start then stops at the hidden lookup of MapLayerLocal.onCreate, before the manager closes.
 */
@RunWith(RobolectricTestRunner::class)
class MapManagerOfflineTest {

    private var mapFile: File? = null

    @Test
    fun offlineMapListedAndPicked() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val file = File(File(StorageRoots.getAppDir(), MapPrefs.getMapsPersonal().getDirName()), "Hills.mbtiles")
        mapFile = file
        makeMbTiles(file)

        MapPickerLauncher.launch(main, -1L)
        val intent = shadowOf(main).nextStartedActivity
        val screen = Robolectric.buildActivity(MapManagerActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()

        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        val names = (0 until list.adapter!!.itemCount).map { (list.adapter as MapProviderAdapter).getItem(it).toString() }
        val index = names.indexOf("Hills")
        assertTrue("maps listed: $names", index >= 0)

        // picked: MapController sets it as the main map; the new map layer's start then stops at
        // the hidden lookup of MapLayerLocal.onCreate (left as it is), before the manager closes
        val stop = try {
            (list.adapter as MapProviderAdapter).let { a -> a.createViewHolder(list, a.getItemViewType(index)).also { a.bindViewHolder(it, index) }.itemView }.performClick()
            null
        } catch (e: ClassNotFoundException) {
            e
        }
        assertTrue(stop!!.message!!.startsWith("hidden class"))

        assertEquals(file.absolutePath, (MapManager.activeMap as MapFileBase).file.absolutePath)
        val layer = MapContent.current().currentMap() as MapLayerLocal
        assertEquals(file.absolutePath, layer.mapFile!!.file.absolutePath)
    }

    @Test
    fun storeButtonHiddenWhenPickingOneMap() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        MapPickerLauncher.launch(main, 1L)
        val screen = Robolectric.buildActivity(MapManagerActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals(View.GONE, screen.findViewById<View>(R.id.fab_home).visibility)
    }

    // one tile of zoom 2 in an MBTiles database (metadata and tiles tables)
    private fun makeMbTiles(file: File) {
        file.parentFile!!.mkdirs()
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE metadata (name TEXT, value TEXT)")
            db.execSQL("INSERT INTO metadata VALUES (?, ?)", arrayOf("name", "Hills"))
            db.execSQL("INSERT INTO metadata VALUES (?, ?)", arrayOf("format", "png"))
            db.execSQL("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)")
            db.execSQL("INSERT INTO tiles VALUES (?, ?, ?, ?)", arrayOf<Any>(2, 2, 2, png))
        }
    }

    @After
    fun tearDown() {
        MapContent.current().setBaseLayer(null)
        mapFile?.delete()
        mapFile?.let { File(it.path + "-journal").delete() }
        MapManager.initialize(null, true, null, null)
        for (p in ProjectManager.getInstance().sorted(ProjectsManager.SortOrder.RECENTLY_USED)) {
            ProjectManager.getInstance().removeProject(p)
        }
    }
}
