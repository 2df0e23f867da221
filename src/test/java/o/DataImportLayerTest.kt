package o

import app.Group

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.fragment.app.DialogFragment
import com.dradenia.locus.features.dataImport.gui.DataImportDialog
import com.dradenia.locus.gis.core.MainActivityGis
import common.CustomDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * A KML file opened with the app goes through the import engine to the data import dialog, which
 * reads it and, on its Import button, stores its placemarks in the folders chosen there: the point
 * and the path are read back from those folders with their names and coordinates.
 */
@RunWith(RobolectricTestRunner::class)
class DataImportLayerTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun kmlFileImportedThroughTheDialogIntoChosenFolders() {
        File(app.cacheDir, "shared").mkdirs()
        File(app.cacheDir, "shared/walk.kml").writeText("""<?xml version="1.0" encoding="UTF-8"?>
<kml xmlns="http://www.opengis.net/kml/2.2"><Document>
  <Placemark><name>Spring</name><Point><coordinates>15.5,49.75,410</coordinates></Point></Placemark>
  <Placemark><name>Ridge path</name><LineString><coordinates>15.5,49.75,410 15.501,49.751,420 15.502,49.752,430</coordinates></LineString></Placemark>
</Document></kml>""")
        // the folders the user imports into (the dialog offers the last ones used)
        val pointsFolder = FolderRegistry.getInstance(FolderRegistry.TYPE_POINTS).insertFolder(Group { it.name = "Field trip" })
        DbTransaction.commit()
        val tracksFolder = FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).insertFolder(Group { it.name = "Field trip" })
        DbTransaction.commit()
        DataImportDialog.setPointsFolder(pointsFolder)
        DataImportDialog.setTracksFolder(tracksFolder)

        Robolectric.setupContentProvider(IntentImportGpxTest.SharedFiles::class.java, "org.example.files")
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(Uri.parse("content://org.example.files/walk.kml"), "application/vnd.google-earth.kml+xml")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val found = app.packageManager.resolveActivity(intent, 0)!!
        val target = Intent(intent).setClassName(app, found.activityInfo.targetActivity ?: found.activityInfo.name)
        val main = Robolectric.buildActivity(MainActivityGis::class.java, target).setup().get()

        // the dialog reads the file, then offers its Import button
        var importButton: android.widget.Button? = null
        waitFor {
            val fragment = main.supportFragmentManager.findFragmentByTag("DIALOG_TAG_DATA_IMPORT") as DialogFragment?
            importButton = (fragment?.dialog as CustomDialog?)?.buttonBar()?.getButton(DialogInterface.BUTTON_POSITIVE)
            importButton?.text == app.getString(com.dradenia.locus.core.R.string.import_action)
        }
        // the point is kept as a point of its own, not with the path
        val merge = importButton!!.rootView.findViewById<android.widget.CheckBox>(com.dradenia.locus.core.R.id.checkbox_merge_points_with_track)
        assertEquals(true, merge.isChecked)
        merge.performClick()
        importButton!!.performClick()

        val points = FolderRegistry.getInstance(FolderRegistry.TYPE_POINTS).openDatabase()
        var pointId = -1L
        waitFor {
            pointId = points.rawQuery("SELECT _id FROM waypoints WHERE name = ? AND parent_id = ?",
                arrayOf("Spring", pointsFolder.toString())).use { if (it.moveToFirst()) it.getLong(0) else -1L }
            pointId >= 0
        }
        val point = RecordStore.get(points, pointId) as ProfileRecord
        assertEquals(49.75, point.location.latitude, 1e-9)
        assertEquals(15.5, point.location.longitude, 1e-9)

        val tracks = FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).openDatabase()
        var trackId = -1L
        waitFor {
            trackId = tracks.rawQuery("SELECT _id FROM tracks WHERE name = ? AND parent_id = ?",
                arrayOf("Ridge path", tracksFolder.toString())).use { if (it.moveToFirst()) it.getLong(0) else -1L }
            trackId >= 0
        }
        val track = TrackDatabases.DATABASE.getRecorder().find(trackId, true)
        assertNotNull(track)
        assertEquals(3, track!!.locations.size)
        assertEquals(430.0, track.locations[2].altitude, 1e-6)
    }

    private fun waitFor(condition: () -> Boolean) {
        val until = System.currentTimeMillis() + 10000L
        while (!condition() && System.currentTimeMillis() < until) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    // what the import stored, its folders and the projects the main screen made go, as for a next test
    @After
    fun tearDown() {
        val tracks = FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).openDatabase()
        tracks.execSQL("DELETE FROM locations WHERE parent_id IN (SELECT _id FROM tracks WHERE name = ?)", arrayOf("Ridge path"))
        tracks.delete("tracks", "name = ?", arrayOf("Ridge path"))
        tracks.delete("groups", "name = ?", arrayOf("Field trip"))
        val points = FolderRegistry.getInstance(FolderRegistry.TYPE_POINTS).openDatabase()
        points.delete("waypoints", "name = ?", arrayOf("Spring"))
        points.delete("groups", "name = ?", arrayOf("Field trip"))
        AppSettings.prefs.remove("KEY_L_IMPORT_PREVIOUS_POINTS_FOLDER")
        AppSettings.prefs.remove("KEY_L_IMPORT_PREVIOUS_TRACKS_FOLDER")
        AppSettings.prefs.remove("KEY_B_MERGE_POINTS_TO_TRACK")
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
