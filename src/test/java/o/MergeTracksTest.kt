package o

import app.Group

import android.content.DialogInterface
import android.os.Looper
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Merge of tracks: two stored tracks of a folder, chosen as the tracks list's selection merges
 * them, become one new track of that folder holding the points of both.
 */
@RunWith(RobolectricTestRunner::class)
class MergeTracksTest {

    private var folderId = -1L

    @Test
    fun twoTracksMergedIntoOne() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()

        folderId = FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).insertFolder(Group { it.name = "Trips" })
        DbTransaction.commit()
        val store = TrackDatabases.DATABASE.getRecorder()
        val ids = LongArray(2) { t ->
            val track = Track2()
            track.name = "Trip $t"
            for (i in 0 until 3) track.locations.add(Location2().apply {
                lat = 50.0 + t * 0.01 + i * 0.001
                lon = 14.0
                time = 1_700_000_000_000L + t * 60_000L + i * 5000L
            })
            store.insert(track, folderId)
        }

        // the merge dialog as the tracks list's selection opens it, confirmed as offered
        MergeTracksDialog.show(main, folderId, ids)
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = main.supportFragmentManager.findFragmentByTag("DIALOG_TAG_MERGE_TRACKS") as MergeTracksDialog
        dialog.dialogContent().buttons()!!.getButton(DialogInterface.BUTTON_POSITIVE)!!.performClick()

        // the merged track is stored by a worker thread
        val db = FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).openDatabase()
        var merged = -1L
        val until = System.currentTimeMillis() + 15_000L
        while (merged < 0 && System.currentTimeMillis() < until) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
            db.rawQuery("SELECT _id FROM tracks WHERE parent_id = ? AND _id NOT IN (?, ?)",
                arrayOf(folderId.toString(), ids[0].toString(), ids[1].toString())).use {
                if (it.moveToFirst()) merged = it.getLong(0)
            }
        }
        val track = store.find(merged, true)!!
        assertEquals(6, track.pointCount)
        assertEquals(50.0, track.locations[0].lat, 1e-9)
        assertEquals(50.012, track.locations[5].lat, 1e-9)
        // the originals stay
        assertEquals(3, store.find(ids[0], true)!!.pointCount)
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
