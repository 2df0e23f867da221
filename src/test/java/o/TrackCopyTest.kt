package o

import android.content.DialogInterface
import android.os.Bundle
import android.os.Looper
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
 * Copy of a track: a stored track opened on the track screen is copied with the screen's copy
 * dialog; the copy is stored in the track's folder with the same points.
 */
@RunWith(RobolectricTestRunner::class)
class TrackCopyTest {

    private var folderId = -1L

    @Test
    fun storedTrackIsCopied() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()

        // a stored track of three points in its own folder
        folderId = FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).insertFolder(FolderData { it.setName("Rides") })
        DbTransaction.commit()
        val source = Track2()
        source.name = "Ride"
        for (i in 0 until 3) source.locations.add(Location2().apply {
            lat = 50.0 + i * 0.001
            lon = 14.0 + i * 0.002
            time = 1_700_000_000_000L + i * 5000L
        })
        val store = TrackDatabases.DATABASE.getRecorder()
        store.insert(source, folderId)
        val track = store.find(source.id, false)!!

        // the track screen, as the track's detail opens it (its points load on a worker thread)
        TrackItemActions.getInstance().showDetail(main, track)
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

        // the copy dialog with the screen's track, confirmed with its proposed name and folder
        val dialog = CopyTrackDialog()
        dialog.arguments = Bundle().apply { putByteArray(TrackChecks.ARG_TRACK, screen.getTrack().getAsBytes()) }
        dialog.show(screen.supportFragmentManager, "DIALOG_TAG_COPY")
        shadowOf(Looper.getMainLooper()).idle()
        (dialog.dialog as CustomDialog).getButtonBar().getButton(DialogInterface.BUTTON_POSITIVE)!!.performClick()

        // the copy is stored by a worker task
        var copyId = -1L
        val end = System.currentTimeMillis() + 15_000L
        while (copyId < 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
            FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).openDatabase()
                .rawQuery("SELECT _id FROM tracks WHERE name = ? AND parent_id = ?", arrayOf("Ride - copy", folderId.toString()))
                .use { if (it.moveToFirst()) copyId = it.getLong(0) }
        }
        assertTrue(copyId >= 0 && copyId != source.id)
        val copy = store.find(copyId, true)!!
        assertEquals(3, copy.pointCount)
        for (i in 0 until 3) {
            assertEquals(source.locations[i].lat, copy.locations[i].lat, 1e-9)
            assertEquals(source.locations[i].lon, copy.locations[i].lon, 1e-9)
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(dialog.dialog == null || !dialog.dialog!!.isShowing)
    }

    // the tracks and folder stored here and the projects the main screen made go, as for a next test
    @After
    fun tearDown() {
        if (folderId >= 0) {
            val db = FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).openDatabase()
            db.delete("locations", "parent_id IN (SELECT _id FROM tracks WHERE parent_id = ?)", arrayOf(folderId.toString()))
            db.delete("tracks", "parent_id = ?", arrayOf(folderId.toString()))
            db.delete("groups", "_id = ?", arrayOf(folderId.toString()))
        }
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
