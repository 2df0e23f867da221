package o

import android.app.Activity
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
 * Data export: a tracks folder's export (its menu's action) opens the export screen; KML is chosen
 * in its type chooser, a folder is picked, and the export writes the folder's stored track to a
 * KML file that the app's own parser reads back with the same points.
 */
@RunWith(RobolectricTestRunner::class)
class DataExportTracksTest {

    private val app = RuntimeEnvironment.getApplication()
    private var trackId = -1L
    private var folderId = -1L
    private val dir = File(app.cacheDir, "data-export")

    @Test
    fun folderTrackExportedToKmlIsReadBack() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        folderId = FolderEditor.save(FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS), null, "Hikes")
        trackId = TrackDatabases.DATABASE.getRecorder().insert(Track2().apply {
            name = "Ridge walk"
            locations.add(Location2(49.5, 16.0))
            locations.add(Location2(49.501, 16.002))
            locations.add(Location2(49.503, 16.003))
        }, folderId)

        // the tracks folder's menu: export
        FolderActions.start(main, folderId, FolderActions.Mode.DEFAULT)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(ExportActivity::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(ExportActivity::class.java, intent).setup().get()

        // the type button opens the chooser, KML is chosen there
        screen.findViewById<Button>(com.dradenia.locus.core.R.id.button_export_type).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val chooser = screen.supportFragmentManager.findFragmentByTag("DIALOG_TAG_CHOOSE_TYPE") as DialogFragment
        button(chooser.dialog!!.window!!.decorView, "KML").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("KML", screen.findViewById<Button>(com.dradenia.locus.core.R.id.button_export_type).text.toString())

        // the folder is picked with the system's picker
        val content = screen.findViewById<ViewGroup>(com.dradenia.locus.core.R.id.linear_layout_content)
        button(content, app.getString(com.dradenia.locus.core.R.string.export_folder_pick)).performClick()
        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(12048, pick.requestCode)
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(dir)))

        // export; the screen closes once the file is written
        screen.findViewById<Button>(android.R.id.button1).performClick()
        val file = File(dir, "Ridge walk.kml")
        val until = System.currentTimeMillis() + 15_000L
        while (!screen.isFinishing && System.currentTimeMillis() < until) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(screen.isFinishing)
        assertTrue(file.isFile)

        // the app's parser reads the track back with its points
        var read: List<TrackRecord> = emptyList()
        FileParser.parse(arrayOf(file), object : ParserListener {
            override fun onFileParsed(file: File, points: List<ProfileRecord>, tracks: List<TrackRecord>) {
                read = tracks
            }
            override fun onFileFailed(file: File, e: Exception) = throw e
            override fun onParseEnd() {}
        })
        assertEquals(1, read.size)
        assertEquals("Ridge walk", read[0].name)
        assertEquals(listOf(49.5 to 16.0, 49.501 to 16.002, 49.503 to 16.003),
            read[0].locations.map { it.lat to it.lon })
    }

    @After
    fun tearDown() {
        dir.deleteRecursively()
        if (trackId >= 0) {
            val db = FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).openDatabase()
            db.delete("locations", "parent_id = ?", arrayOf(trackId.toString()))
            db.delete("tracks", "_id = ?", arrayOf(trackId.toString()))
        }
        if (folderId >= 0) FolderActions.showFolder(null, TrackDatabases.DATABASE, folderId, null, true, false)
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
