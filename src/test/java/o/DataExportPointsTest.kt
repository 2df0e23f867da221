package o

import app.Group

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Data export: a points folder's export (its row menu's action in the points folder list) opens the
 * export screen; GPX is chosen in its type chooser, a folder is picked, and the export writes the
 * folder's stored points to one GPX file, named as the folder, that the app's own parser reads
 * back with the same points.
 */
@RunWith(RobolectricTestRunner::class)
class DataExportPointsTest {

    private val app = RuntimeEnvironment.getApplication()
    private var folderId = -1L
    private val dir = File(app.cacheDir, "points-export")

    @Test
    fun folderPointsExportedToGpxAreReadBack() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        folderId = FolderRegistry.getInstance(FolderRegistry.TYPE_POINTS).insertFolder(Group { it.name = "Cafes" })
        DbTransaction.commit()
        val db = DatabaseProvider.getDatabase()
        for ((name, lat, lon) in listOf(Triple("Old mill", 49.5, 16.25), Triple("Bridge", 49.51, 16.26))) {
            db.insert("waypoints", null, ContentValues().apply {
                put("parent_id", folderId)
                put("name", name)
                put("latitude", lat)
                put("longitude", lon)
            })
        }

        // the points folder's row menu: export
        PointsFolderActions.start(main, folderId, FolderActions.Mode.DEFAULT)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(ExportActivity::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(ExportActivity::class.java, intent).setup().get()

        // the type button opens the chooser, GPX is chosen there
        screen.findViewById<Button>(com.dradenia.locus.core.R.id.button_export_type).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val chooser = screen.supportFragmentManager.findFragmentByTag("DIALOG_TAG_CHOOSE_TYPE") as DialogFragment
        button(chooser.dialog!!.window!!.decorView, "GPX").performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // the folder is picked with the system's picker
        val content = screen.findViewById<ViewGroup>(com.dradenia.locus.core.R.id.linear_layout_content)
        button(content, app.getString(com.dradenia.locus.core.R.string.export_folder_pick)).performClick()
        val pick = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(dir)))

        // export; the screen closes once the file is written
        screen.findViewById<Button>(android.R.id.button1).performClick()
        val file = File(dir, "Cafes.gpx")
        val until = System.currentTimeMillis() + 15_000L
        while (!screen.isFinishing && System.currentTimeMillis() < until) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(screen.isFinishing)
        assertTrue(file.isFile)

        // the app's parser reads the points back
        var read: List<ProfileRecord> = emptyList()
        FileParser.parse(arrayOf(file), object : ParserListener {
            override fun onFileParsed(file: File, points: List<ProfileRecord>, tracks: List<TrackRecord>) {
                read = points
            }
            override fun onFileFailed(file: File, e: Exception) = throw e
            override fun onParseEnd() {}
        })
        assertEquals(listOf(Triple("Old mill", 49.5, 16.25), Triple("Bridge", 49.51, 16.26)),
            read.map { Triple(it.name, it.location.latitude, it.location.longitude) })
    }

    @After
    fun tearDown() {
        dir.deleteRecursively()
        if (folderId >= 0) FolderActions.showFolder(null, DataManager.getInstance(), folderId, null, true, false)
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }

    // the button showing [text] under [root]
    private fun button(root: View, text: String): Button {
        val found = ArrayList<Button>()
        fun walk(v: View) {
            if (v is Button && v.text.toString() == text) found.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        assertNotNull("button $text", found.firstOrNull())
        return found.first()
    }
}
