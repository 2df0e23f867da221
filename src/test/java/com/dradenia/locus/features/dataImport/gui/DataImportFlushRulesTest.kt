package com.dradenia.locus.features.dataImport.gui

import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import common.CustomDialog
import o.AppSettings
import o.DbTransaction
import app.Group
import o.FolderRegistry
import o.IntentImportGpxTest
import o.ProjectManager
import o.ProjectsManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The data import dialog's "delete the folder's content first" choice (`DataImportDialog`, its
 * Import button): for a points folder holding points it asks first and removes nothing before the
 * warning is confirmed, then only the imported points are left; for an empty folder the import
 * starts at once and the stored choice, its box disabled, is kept; with the points merged into the
 * file's track the points folder is not emptied and gets no points.
 */
@RunWith(RobolectricTestRunner::class)
class DataImportFlushRulesTest {

    private val app = RuntimeEnvironment.getApplication()
    private val points get() = FolderRegistry.getInstance(FolderRegistry.TYPE_POINTS).openDatabase()
    private val tracks get() = FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).openDatabase()
    private var pointsFolder = -1L
    private var tracksFolder = -1L

    @Before
    fun setUp() {
        pointsFolder = FolderRegistry.getInstance(FolderRegistry.TYPE_POINTS).insertFolder(Group { it.name = "Flush trip" })
        DbTransaction.commit()
        tracksFolder = FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).insertFolder(Group { it.name = "Flush trip" })
        DbTransaction.commit()
        DataImportDialog.setPointsFolder(pointsFolder)
        DataImportDialog.setTracksFolder(tracksFolder)
        AppSettings.prefs.put("KEY_B_FLUSH_POINTS_FOL", true)
    }

    @Test
    fun filledFolderIsEmptiedOnlyAfterTheWarningIsConfirmed() {
        addStoredPoint()
        val options = openDialog("""<Placemark><name>Spring</name><Point><coordinates>15.5,49.75</coordinates></Point></Placemark>""")
        options.performClick()

        val warning = waitForWarning()
        assertTrue(texts(warning.window!!.decorView).contains(app.getString(R.string.data_in_folder_will_be_deleted)))
        idle()
        assertEquals(listOf("Old well"), namesIn(pointsFolder))

        warning.buttonBar().getButton(DialogInterface.BUTTON_POSITIVE)!!.performClick()
        waitFor { namesIn(pointsFolder) == listOf("Spring") }
        assertEquals(listOf("Spring"), namesIn(pointsFolder))
    }

    @Test
    fun emptyFolderImportsAtOnceKeepingTheStoredChoice() {
        val options = openDialog("""<Placemark><name>Spring</name><Point><coordinates>15.5,49.75</coordinates></Point></Placemark>""")
        val flush = options.rootView.findViewById<CheckBox>(R.id.checkbox_flush_points_cat)
        assertFalse(flush.isEnabled)
        val before = ShadowDialog.getLatestDialog()
        options.performClick()
        waitFor { namesIn(pointsFolder) == listOf("Spring") }
        assertEquals(listOf("Spring"), namesIn(pointsFolder))
        assertTrue(ShadowDialog.getLatestDialog() === before)
        assertEquals(true, AppSettings.prefs.get("KEY_B_FLUSH_POINTS_FOL", false))
    }

    @Test
    fun pointsMergedIntoTheTrackLeaveThePointsFolderAlone() {
        addStoredPoint()
        val options = openDialog("""<Placemark><name>Spring</name><Point><coordinates>15.5,49.75</coordinates></Point></Placemark>
  <Placemark><name>Ridge path</name><LineString><coordinates>15.5,49.75 15.501,49.751</coordinates></LineString></Placemark>""")
        assertTrue(options.rootView.findViewById<CheckBox>(R.id.checkbox_merge_points_with_track).isChecked)
        val before = ShadowDialog.getLatestDialog()
        options.performClick()
        waitFor { tracks.rawQuery("SELECT _id FROM tracks WHERE parent_id = ?", arrayOf(tracksFolder.toString())).use { it.count } > 0 }
        assertTrue(ShadowDialog.getLatestDialog() === before)
        assertEquals(listOf("Old well"), namesIn(pointsFolder))
    }

    // the dialog for a KML file of [placemarks] opened with the app; its Import button
    private fun openDialog(placemarks: String): Button {
        File(app.cacheDir, "shared").mkdirs()
        File(app.cacheDir, "shared/flush.kml").writeText("""<?xml version="1.0" encoding="UTF-8"?>
<kml xmlns="http://www.opengis.net/kml/2.2"><Document>
  $placemarks
</Document></kml>""")
        Robolectric.setupContentProvider(IntentImportGpxTest.SharedFiles::class.java, "org.example.files")
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(Uri.parse("content://org.example.files/flush.kml"), "application/vnd.google-earth.kml+xml")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val found = app.packageManager.resolveActivity(intent, 0)!!
        val target = Intent(intent).setClassName(app, found.activityInfo.targetActivity ?: found.activityInfo.name)
        val main = Robolectric.buildActivity(MainActivityGis::class.java, target).setup().get()
        var button: Button? = null
        waitFor {
            val fragment = main.supportFragmentManager.findFragmentByTag("DIALOG_TAG_DATA_IMPORT") as DialogFragment?
            button = (fragment?.dialog as CustomDialog?)?.buttonBar()?.getButton(DialogInterface.BUTTON_POSITIVE)
            button?.text == app.getString(R.string.import_action)
        }
        return button!!
    }

    // the warning that the folder's content will be deleted
    private fun waitForWarning(): CustomDialog {
        var found: CustomDialog? = null
        waitFor {
            val latest = ShadowDialog.getLatestDialog() as? CustomDialog
            if (latest != null && texts(latest.window!!.decorView).contains(app.getString(R.string.data_in_folder_will_be_deleted))) found = latest
            found != null
        }
        return found ?: error("no warning")
    }

    private fun addStoredPoint() {
        points.insert("waypoints", null, ContentValues().apply {
            put("parent_id", pointsFolder)
            put("name", "Old well")
            put("latitude", 49.7)
            put("longitude", 15.4)
        })
    }

    private fun namesIn(folder: Long): List<String> =
        points.rawQuery("SELECT name FROM waypoints WHERE parent_id = ? ORDER BY name", arrayOf(folder.toString())).use {
            val names = ArrayList<String>()
            while (it.moveToNext()) names.add(it.getString(0))
            names
        }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(condition: () -> Boolean) {
        val until = System.currentTimeMillis() + 10000L
        while (!condition() && System.currentTimeMillis() < until) {
            Thread.sleep(20)
            idle()
        }
    }

    private fun texts(v: View): String = when (v) {
        is TextView -> v.text.toString() + "\n"
        is ViewGroup -> (0 until v.childCount).joinToString("") { texts(v.getChildAt(it)) }
        else -> ""
    }

    // the folders, what was imported into them, the settings the dialog stored
    @After
    fun tearDown() {
        tracks.execSQL("DELETE FROM locations WHERE parent_id IN (SELECT _id FROM tracks WHERE parent_id = ?)", arrayOf<Any>(tracksFolder))
        tracks.delete("tracks", "parent_id = ?", arrayOf(tracksFolder.toString()))
        tracks.delete("groups", "name = ?", arrayOf("Flush trip"))
        points.delete("waypoints", "parent_id = ?", arrayOf(pointsFolder.toString()))
        points.delete("groups", "name = ?", arrayOf("Flush trip"))
        for (key in listOf("KEY_L_IMPORT_PREVIOUS_POINTS_FOLDER", "KEY_L_IMPORT_PREVIOUS_TRACKS_FOLDER",
                "KEY_B_MERGE_POINTS_TO_TRACK", "KEY_B_FLUSH_POINTS_FOL", "KEY_B_FLUSH_TRACKS_FOL",
                "KEY_B_USE_TRACK_FOLDER_STYLE", "KEY_B_VIEW_AFTER_IMPORT", "KEY_S_DATA_IMPORT_ONLY_DISPLAY")) {
            AppSettings.prefs.remove(key)
        }
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
