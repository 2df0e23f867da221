package o

import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * An offline map made in the app's maps folder (an MBTiles file whose tiles of zoom 2 are red),
 * picked in the map manager opened over the main screen, is drawn by the main screen's map. The
 * pick stops at the hidden lookup of MapLayerLocal.onCreate once the map layer is set (as in
 * MapManagerOfflineTest); the layer draws its tiles all the same.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainMapOfflineTilesTest {

    private val mapFile = File(File(StorageRoots.getAppDir(), MapPrefs.getMapsPersonal().getDirName()), "Red.mbtiles")

    @Test
    fun mainMapDrawsOfflineTiles() {
        makeMbTiles(mapFile)
        val content = MapContent.current()
        content.zoom = 10
        content.setCenter(Location2(10.0, 10.0))
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        MapPickerLauncher.launch(main, -1L)
        val screen = Robolectric.buildActivity(MapManagerActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        ShadowLooper.idleMainLooper()
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        val index = (0 until list.adapter!!.itemCount).map { (list.adapter as MapProviderAdapter).getItem(it).toString() }.indexOf("Red")
        assertTrue(index >= 0)
        // picked: set as the main map; the new map layer's start then stops at the hidden lookup of
        // MapLayerLocal.onCreate (left as it is), as in MapManagerOfflineTest
        val stop = try {
            (list.adapter as MapProviderAdapter).let { a -> a.createViewHolder(list, a.getItemViewType(index)).also { a.bindViewHolder(it, index) }.itemView }.performClick()
            null
        } catch (e: ClassNotFoundException) {
            e
        }
        assertTrue(stop!!.message!!.startsWith("hidden class"))

        val map = find(main.findViewById(R.id.main_content)) as MapView
        val bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888)
        for (i in 0 until 30) {
            map.measure(View.MeasureSpec.makeMeasureSpec(512, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(512, View.MeasureSpec.EXACTLY))
            map.layout(0, 0, 512, 512)
            map.draw(Canvas(bitmap))
            if (bitmap.getPixel(300, 300) == Color.RED) break
            ShadowLooper.idleMainLooper()
            Thread.sleep(100)
        }
        assertEquals(Integer.toHexString(Color.RED), Integer.toHexString(bitmap.getPixel(300, 300)))
    }

    private fun find(v: View): View? {
        if (v is MapView) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
        return null
    }

    // all 16 tiles of zoom 2, red, in an MBTiles database (metadata and tiles tables)
    private fun makeMbTiles(file: File) {
        file.parentFile!!.mkdirs()
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE metadata (name TEXT, value TEXT)")
            db.execSQL("INSERT INTO metadata VALUES (?, ?)", arrayOf("name", "Red"))
            db.execSQL("INSERT INTO metadata VALUES (?, ?)", arrayOf("format", "png"))
            db.execSQL("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)")
            for (x in 0 until 4) for (y in 0 until 4) {
                db.execSQL("INSERT INTO tiles VALUES (?, ?, ?, ?)", arrayOf<Any>(2, x, y, png))
            }
        }
    }

    @After
    fun tearDown() {
        val content = MapContent.current()
        content.setBaseLayer(null)
        content.zoom = 8
        content.setCenter(Location2(0.0, 0.0))
        mapFile.delete()
        File(mapFile.path + "-journal").delete()
        MapManager.initialize(null, true, null, null)
        for (p in ProjectManager.getInstance().sorted(ProjectsManager.SortOrder.RECENTLY_USED)) {
            ProjectManager.getInstance().removeProject(p)
        }
    }
}
