package o

import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * Another app shares an MBTiles map file with the app: the main screen, which the system finds by
 * the manifest's filter for shared files, hands it to the import
 * engine (LinkHandler, MapImporter), which shows it in the maps import dialog (MapFileImporter);
 * its Import button copies it into the personal maps folder and MapManager lists it.
 */
@RunWith(RobolectricTestRunner::class)
class MapsImportTest {

    private val app = RuntimeEnvironment.getApplication()
    private val source = File(app.cacheDir, "shared-maps/Valley.mbtiles")
    private val target = File(File(StorageRoots.getAppDir(), MapPrefs.getMapsPersonal().getDirName()), "Valley.mbtiles")

    @Test
    fun sharedMapFileImportedIntoMapsFolder() {
        makeMbTiles(source)
        val intent = Intent(Intent.ACTION_SEND)
            .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(source))
            .setType("application/octet-stream")
        // the system finds the main screen by the manifest's filter
        val found = app.packageManager.resolveActivity(intent, 0)
        assertEquals(MainActivityGis::class.java.name, found?.activityInfo?.targetActivity)
        val main = Robolectric.buildActivity(MainActivityGis::class.java,
            Intent(intent).setClassName(app, MainActivityGis::class.java.name)).setup().get()
        ShadowLooper.idleMainLooper()

        val dialog = main.supportFragmentManager.findFragmentByTag("DIALOG_TAG_MAPS_IMPORT") as MapsImportDialog
        val content = dialog.dialog!!.window!!.decorView
        assertEquals("Valley.mbtiles", content.findViewById<TextView>(R.id.text_view_map_source).text.toString())
        buttons(content).first { it.text == app.getString(R.string.import_data) }.performClick()

        // copied and the maps scanned on a worker thread; the dialog then fades out
        val until = System.currentTimeMillis() + 10000L
        while (main.supportFragmentManager.findFragmentByTag("DIALOG_TAG_MAPS_IMPORT") != null
            && System.currentTimeMillis() < until) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS)
        }
        assertNull(main.supportFragmentManager.findFragmentByTag("DIALOG_TAG_MAPS_IMPORT"))
        assertTrue(target.isFile)
        assertEquals(source.length(), target.length())
        assertTrue(MapManager.getMapInfos().any { it.path == target.absolutePath })
    }

    private fun buttons(view: View): List<Button> = when (view) {
        is Button -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) }
        else -> emptyList()
    }

    // one tile of zoom 2 in an MBTiles database (metadata and tiles tables)
    private fun makeMbTiles(file: File) {
        file.parentFile!!.mkdirs()
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE metadata (name TEXT, value TEXT)")
            db.execSQL("INSERT INTO metadata VALUES (?, ?)", arrayOf("name", "Valley"))
            db.execSQL("INSERT INTO metadata VALUES (?, ?)", arrayOf("format", "png"))
            db.execSQL("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)")
            db.execSQL("INSERT INTO tiles VALUES (?, ?, ?, ?)", arrayOf<Any>(2, 2, 2, png))
        }
    }

    @After
    fun tearDown() {
        for (f in listOf(source, target)) {
            f.delete()
            File(f.path + "-journal").delete()
        }
        source.parentFile?.delete()
        MapManager.initialize(null, true, null, null)
        for (p in ProjectManager.getInstance().sorted(ProjectsManager.SortOrder.RECENTLY_USED)) {
            ProjectManager.getInstance().removeProject(p)
        }
    }
}
