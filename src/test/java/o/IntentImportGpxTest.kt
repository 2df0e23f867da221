package o

import app.Group

import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import androidx.fragment.app.DialogFragment
import com.dradenia.locus.core.R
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
 * Another app opens a GPX file with the app: the system finds the main screen by the manifest's
 * filter, LinkHandler hands the file to the import engine (MapImporter), which copies it and shows
 * it in the data import dialog; its Import button stores its point and its track in the folders
 * chosen there (named after the file).
 */
@RunWith(RobolectricTestRunner::class)
class IntentImportGpxTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun gpxFileOpenedWithTheAppIsImported() {
        // the other app's file, shared through its content provider
        File(app.cacheDir, "shared").mkdirs()
        File(app.cacheDir, "shared/trip.gpx").writeText("""<?xml version="1.0" encoding="UTF-8"?>
<gpx version="1.1" creator="test" xmlns="http://www.topografix.com/GPX/1/1">
  <wpt lat="49.5" lon="16.25"><name>Old mill</name></wpt>
  <trk><name>Morning walk</name><trkseg>
    <trkpt lat="50.0" lon="14.0"><ele>200</ele></trkpt>
    <trkpt lat="50.001" lon="14.0"><ele>201</ele></trkpt>
    <trkpt lat="50.002" lon="14.0"><ele>202</ele></trkpt>
  </trkseg></trk>
</gpx>""")
        // the folders named after the file, chosen in the data import dialog (the last ones used)
        DataImportDialog.setPointsFolder(FolderRegistry.getInstance(FolderRegistry.TYPE_POINTS).insertFolder(Group { it.name = "trip" }))
        DbTransaction.commit()
        DataImportDialog.setTracksFolder(FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).insertFolder(Group { it.name = "trip" }))
        DbTransaction.commit()
        Robolectric.setupContentProvider(SharedFiles::class.java, "org.example.files")
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(Uri.parse("content://org.example.files/trip.gpx"), "application/gpx+xml")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val found = app.packageManager.resolveActivity(intent, 0)
        assertNotNull("no activity opens GPX files", found)

        val target = Intent(intent).setClassName(app, found!!.activityInfo.targetActivity ?: found.activityInfo.name)
        val main = Robolectric.buildActivity(MainActivityGis::class.java, target).setup().get()

        // the data import dialog reads the file; its Import button stores it on a worker thread
        val tracks = FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).openDatabase()
        var trackId = -1L
        val until = System.currentTimeMillis() + 10000L
        while (trackId < 0 && System.currentTimeMillis() < until) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
            val dialog = (main.supportFragmentManager.findFragmentByTag("DIALOG_TAG_DATA_IMPORT") as DialogFragment?)?.dialog
            (dialog as CustomDialog?)?.buttonBar()?.getButton(DialogInterface.BUTTON_POSITIVE)
                ?.takeIf { it.text == app.getString(R.string.import_action) }?.let {
                    // the point is kept as a point of its own, not with the track
                    it.rootView.findViewById<android.widget.CheckBox>(R.id.checkbox_merge_points_with_track).isChecked = false
                    it.performClick()
                }
            trackId = tracks.rawQuery("SELECT _id FROM tracks WHERE name = ?", arrayOf("Morning walk"))
                .use { if (it.moveToFirst()) it.getLong(0) else -1L }
        }
        val track = TrackDatabases.DATABASE.getRecorder().find(trackId, true)!!
        assertEquals(3, track.locations.size)
        assertEquals(50.002, track.locations[2].lat, 1e-9)
        assertEquals(222f, track.stats.getDistance(), 1f)
        assertEquals("trip", folderName(FolderRegistry.TYPE_TRACKS, tracks, "tracks", trackId))

        val points = DatabaseProvider.getDatabase()
        val pointId = points.rawQuery("SELECT _id FROM waypoints WHERE name = ?", arrayOf("Old mill"))
            .use { if (it.moveToFirst()) it.getLong(0) else -1L }
        val point = RecordStore.get(points, pointId) as ProfileRecord
        assertEquals(49.5, point.location.latitude, 1e-9)
        assertEquals(16.25, point.location.longitude, 1e-9)
        assertEquals("trip", folderName(FolderRegistry.TYPE_POINTS, points, "waypoints", pointId))
    }

    private fun folderName(type: Int, db: android.database.sqlite.SQLiteDatabase, table: String, id: Long): String? {
        val folderId = db.rawQuery("SELECT parent_id FROM $table WHERE _id = ?", arrayOf(id.toString()))
            .use { it.moveToFirst(); it.getLong(0) }
        return FolderRegistry.getInstance(type).getFolder(folderId)?.name
    }

    // what the import stored, and the projects the main screen made, go, as for a next test
    @After
    fun tearDown() {
        val tracks = FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).openDatabase()
        tracks.execSQL("DELETE FROM locations WHERE parent_id IN (SELECT _id FROM tracks WHERE name = ?)", arrayOf("Morning walk"))
        tracks.delete("tracks", "name = ?", arrayOf("Morning walk"))
        tracks.delete("groups", "name = ?", arrayOf("trip"))
        val points = FolderRegistry.getInstance(FolderRegistry.TYPE_POINTS).openDatabase()
        points.delete("waypoints", "name = ?", arrayOf("Old mill"))
        points.delete("groups", "name = ?", arrayOf("trip"))
        AppSettings.prefs.remove("KEY_L_IMPORT_PREVIOUS_POINTS_FOLDER")
        AppSettings.prefs.remove("KEY_L_IMPORT_PREVIOUS_TRACKS_FOLDER")
        AppSettings.prefs.remove("KEY_B_MERGE_POINTS_TO_TRACK")
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }

    /** The other app's provider of its shared files (in its cache folder "shared"). */
    class SharedFiles : ContentProvider() {
        override fun onCreate() = true
        private fun file(uri: Uri) = File(context!!.cacheDir, "shared/" + uri.lastPathSegment)
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY)
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
            val columns = projection ?: arrayOf("_display_name")
            return MatrixCursor(columns).apply {
                addRow(columns.map { if (it == "_display_name") file(uri).name else null }.toTypedArray())
            }
        }
        override fun getType(uri: Uri) = "application/gpx+xml"
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }
}
