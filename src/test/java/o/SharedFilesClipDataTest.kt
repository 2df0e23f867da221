package o

import android.content.ClipData
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Environment
import android.widget.TextView
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Files that another app shares with the main screen in the intent's clip data (several files,
 * SEND_MULTIPLE): LinkHandler takes them as local files through FileResolver and hands them to the
 * import engine, whose maps import dialog shows a map file; a file of the app's own data folder is
 * refused, so nothing is imported and the empty shared text is told invalid.
 */
@RunWith(RobolectricTestRunner::class)
class SharedFilesClipDataTest {

    private val app = RuntimeEnvironment.getApplication()
    private val shared = File(Environment.getExternalStorageDirectory(), "Download/Valley.mbtiles")
    private val own = File(app.applicationInfo.dataDir, "files/Valley.mbtiles")

    @Test
    fun mapFileInClipDataShownInMapsImport() {
        val main = share(shared)

        val dialog = main.supportFragmentManager.findFragmentByTag("DIALOG_TAG_MAPS_IMPORT") as MapsImportDialog
        val content = dialog.dialog!!.window!!.decorView
        assertEquals("Valley.mbtiles", content.findViewById<TextView>(R.id.text_view_map_source).text.toString())
    }

    @Test
    fun fileOfAppDataFolderRefused() {
        val main = share(own)

        assertNull(main.supportFragmentManager.findFragmentByTag("DIALOG_TAG_MAPS_IMPORT"))
        assertEquals(app.getString(R.string.invalid_value), ShadowToast.getTextOfLatestToast())
    }

    private fun share(file: File): MainActivityGis {
        makeMbTiles(file)
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE).setType("application/octet-stream")
            .setClassName(app, MainActivityGis::class.java.name)
        intent.clipData = ClipData.newRawUri("", Uri.fromFile(file))
        val main = Robolectric.buildActivity(MainActivityGis::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()
        return main
    }

    // metadata and tiles tables of an MBTiles database
    private fun makeMbTiles(file: File) {
        file.parentFile!!.mkdirs()
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE metadata (name TEXT, value TEXT)")
            db.execSQL("INSERT INTO metadata VALUES (?, ?)", arrayOf("name", "Valley"))
            db.execSQL("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)")
        }
    }

    @After
    fun tearDown() {
        for (f in listOf(shared, own)) {
            f.delete()
            File(f.path + "-journal").delete()
        }
    }
}
