package o

import android.content.DialogInterface
import android.os.Bundle
import android.os.Looper
import android.widget.CheckBox
import android.widget.EditText
import com.dradenia.locus.core.R
import com.dradenia.locus.features.trackScreen.CopyTrackDialog
import com.dradenia.locus.gis.core.MainActivityGis
import common.CustomDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * What the copy dialog of the track screen (CopyTrackDialog) stores: a name left blank makes no
 * copy and the dialog stays; a typed name is stored without its outer blanks, and "reverse order"
 * stores the points backwards while the source keeps its direction.
 */
@RunWith(RobolectricTestRunner::class)
class TrackCopyRulesTest {

    private var folderId = -1L

    private val store get() = TrackDatabases.DATABASE.getRecorder()

    private val db get() = FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).openDatabase()

    // the copy dialog on the track screen of a stored track "Ride" of three points
    private fun openCopyDialog(): Pair<CopyTrackDialog, Track2> {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        folderId = FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).insertFolder(FolderData { it.setName("Rides") })
        DbTransaction.commit()
        val source = Track2()
        source.name = "Ride"
        for (i in 0 until 3) source.locations.add(Location2().apply {
            lat = 50.0 + i * 0.001
            lon = 14.0
            time = 1_700_000_000_000L + i * 5000L
        })
        store.insert(source, folderId)

        TrackItemActions.getInstance().showDetail(main, store.find(source.id, false)!!)
        var intent: android.content.Intent? = null
        val until = System.currentTimeMillis() + 15_000L
        while (intent == null && System.currentTimeMillis() < until) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
            intent = shadowOf(main).nextStartedActivity
        }
        assertNotNull(intent)
        val screen = Robolectric.buildActivity(TrackActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = CopyTrackDialog()
        dialog.arguments = Bundle().apply { putByteArray(TrackChecks.ARG_TRACK, screen.getTrack().getAsBytes()) }
        dialog.show(screen.supportFragmentManager, "DIALOG_TAG_COPY")
        shadowOf(Looper.getMainLooper()).idle()
        return dialog to source
    }

    private fun tracksOfFolder(): Int =
        db.rawQuery("SELECT COUNT(*) FROM tracks WHERE parent_id = ?", arrayOf(folderId.toString())).use {
            it.moveToFirst()
            it.getInt(0)
        }

    private fun confirm(dialog: CopyTrackDialog) {
        (dialog.dialog as CustomDialog).getButtonBar().getButton(DialogInterface.BUTTON_POSITIVE)!!.performClick()
    }

    @Test
    fun blankNameMakesNoCopy() {
        val (dialog, _) = openCopyDialog()
        dialog.dialog!!.findViewById<EditText>(R.id.editTextName).setText("   ")

        confirm(dialog)
        // time for a copy task, had one started
        val end = System.currentTimeMillis() + 1000L
        while (tracksOfFolder() == 1 && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }

        assertTrue(dialog.dialog!!.isShowing)
        assertEquals(1, tracksOfFolder())
    }

    @Test
    fun copyTakesTrimmedNameAndReversedPoints() {
        val (dialog, source) = openCopyDialog()
        val view = dialog.dialog!!
        view.findViewById<EditText>(R.id.editTextName).setText("  Ride back ")
        view.findViewById<CheckBox>(R.id.checkbox_reverse_order).isChecked = true

        confirm(dialog)

        // the copy is stored by a worker task
        var copyId = -1L
        val end = System.currentTimeMillis() + 15_000L
        while (copyId < 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
            db.rawQuery("SELECT _id FROM tracks WHERE name = ? AND parent_id = ?", arrayOf("Ride back", folderId.toString()))
                .use { if (it.moveToFirst()) copyId = it.getLong(0) }
        }
        assertTrue(copyId >= 0 && copyId != source.id)
        val copy = store.find(copyId, true)!!
        assertEquals(listOf(50.002, 50.001, 50.0), copy.locations.map { Math.round(it.lat * 1000) / 1000.0 })
        // the source keeps its direction
        assertEquals(50.0, store.find(source.id, true)!!.locations[0].lat, 1e-9)
    }

    // the tracks and folder stored here and the projects the main screen made go, as for a next test
    @After
    fun tearDown() {
        if (folderId >= 0) {
            db.delete("locations", "parent_id IN (SELECT _id FROM tracks WHERE parent_id = ?)", arrayOf(folderId.toString()))
            db.delete("tracks", "parent_id = ?", arrayOf(folderId.toString()))
            db.delete("groups", "_id = ?", arrayOf(folderId.toString()))
        }
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
