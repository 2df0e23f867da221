package o

import android.app.Activity
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import o.AppInfo
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import com.dradenia.locus.gui.activities.fileBrowser.FileBrowser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * The pickers of the maps import dialog (a file) and of the map files dialog (files and folders)
 * open the file browser (FilePickerRequest -> FileBrowser); its local files page lists a folder
 * made under the app's root; a file picked there (a tap) and a folder picked (opened, then
 * confirmed) come back to the dialog that asked, in its result.
 */
@RunWith(RobolectricTestRunner::class)
class FileBrowserPickTest {

    private val app = RuntimeEnvironment.getApplication()
    private val source = File(app.cacheDir, "shared-maps/Valley.mbtiles")
    private val folder = File(AppInfo.getRootDir(), "picker-maps")
    private val picked = File(folder, "Lake.mbtiles")

    @Test
    fun fileAndFolderPickedInFileBrowser() {
        makeMbTiles(source)
        makeMbTiles(picked)
        File(folder, "notes.txt").writeText("notes")
        val intent = Intent(Intent.ACTION_SEND)
            .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(source))
            .setType("application/octet-stream")
            .setClassName(app, MainActivityGis::class.java.name)
        val main = Robolectric.buildActivity(MainActivityGis::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()

        // the maps import dialog's "choose file" asks the file browser for a file
        val dialog = main.supportFragmentManager.findFragmentByTag("DIALOG_TAG_MAPS_IMPORT") as MapsImportDialog
        val content = dialog.dialog!!.window!!.decorView
        content.findViewById<View>(R.id.button_choose_file).performClick()
        var request = shadowOf(main).nextStartedActivityForResult
        assertEquals(FileBrowser::class.java.name, request.intent.component!!.className)

        // the folder is listed at the app's root; opened, its file is picked
        var browser = Robolectric.buildActivity(FileBrowser::class.java, request.intent).setup().get()
        ShadowLooper.idleMainLooper()
        row(browser, "picker-maps/").performClick()
        ShadowLooper.idleMainLooper()
        // the first-commit page's first row ".." goes up a folder
        assertEquals(listOf("Lake.mbtiles", "notes.txt"), rows(browser).map { it.text.toString() }.filter { it != ".." })
        row(browser, "Lake.mbtiles").performClick()
        assertTrue(browser.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(browser).resultCode)
        var result = shadowOf(browser).resultIntent
        assertEquals(picked.absolutePath, result.data!!.path)

        // back in the import dialog: the picked file is its map source
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result)
        ShadowLooper.idleMainLooper()
        assertEquals("Lake.mbtiles", content.findViewById<TextView>(R.id.text_view_map_source).text.toString())

        // the map files dialog asks for files or folders (its storage check reads the device's
        // first external storage): the folder is opened and confirmed
        ShadowEnvironment.addExternalDir("external")
        MapFilesDialog.show(main)
        ShadowLooper.idleMainLooper()
        val files = main.supportFragmentManager.findFragmentByTag("DIALOG_TAG_FILE_MAP_DIRECTORIES") as MapFilesDialog
        files.dialog!!.window!!.decorView.findViewById<View>(R.id.fab).performClick()
        request = shadowOf(main).nextStartedActivityForResult
        assertTrue(request.intent.getBooleanExtra("canSelectDir", false))
        browser = Robolectric.buildActivity(FileBrowser::class.java, request.intent).setup().get()
        ShadowLooper.idleMainLooper()
        // the first-commit page picks a folder by opening it and pressing its confirm button
        row(browser, "picker-maps/").performClick()
        ShadowLooper.idleMainLooper()
        find(browser.window.decorView) { it.id == R.id.fab_confirm && it.isShown }!!.performClick()
        assertTrue(browser.isFinishing)
        result = shadowOf(browser).resultIntent
        assertEquals(listOf(folder.absolutePath), result.getStringArrayExtra("itemsData")!!.toList())
        assertEquals(listOf(folder.absolutePath), pickedPaths(result))
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result)
        ShadowLooper.idleMainLooper()
    }

    private fun rows(browser: FileBrowser): List<TextView> {
        val list = find(browser.window.decorView) { it is RecyclerView && it.isShown } as RecyclerView
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 800, 2000)
        return (0 until list.childCount).map { list.getChildAt(it) as TextView }
    }

    private fun row(browser: FileBrowser, text: String): TextView {
        val all = rows(browser)
        return all.firstOrNull { it.text.toString() == text } ?: throw AssertionError("$text not in ${all.map { it.text }}")
    }

    private fun find(v: View, test: (View) -> Boolean): View? {
        if (test(v)) return v
        if (v is ViewGroup) {
            for (i in 0 until v.childCount) {
                find(v.getChildAt(i), test)?.let { return it }
            }
        }
        return null
    }

    // one tile of zoom 2 in an MBTiles database (metadata and tiles tables)
    private fun makeMbTiles(file: File) {
        file.parentFile!!.mkdirs()
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE metadata (name TEXT, value TEXT)")
            db.execSQL("INSERT INTO metadata VALUES (?, ?)", arrayOf("name", file.nameWithoutExtension))
            db.execSQL("INSERT INTO metadata VALUES (?, ?)", arrayOf("format", "png"))
            db.execSQL("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)")
            db.execSQL("INSERT INTO tiles VALUES (?, ?, ?, ?)", arrayOf<Any>(2, 2, 2, png))
        }
    }

    @After
    fun tearDown() {
        source.parentFile?.deleteRecursively()
        folder.deleteRecursively()
        MapFolderManager.removeFile("KEY_S_MISC_DIRS_MAPS", folder)
        MapManager.initialize(null, true, null, null)
        for (p in ProjectManager.getInstance().sorted(ProjectsManager.SortOrder.RECENTLY_USED)) {
            ProjectManager.getInstance().removeProject(p)
        }
    }
}
