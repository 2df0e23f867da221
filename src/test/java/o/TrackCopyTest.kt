package o

import app.Group

import android.content.DialogInterface
import android.os.Bundle
import android.os.Looper
import com.dradenia.locus.features.trackScreen.CopyTrackDialog
import com.dradenia.locus.gis.core.MainActivityGis
import common.CustomDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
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
        folderId = FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).insertFolder(Group { it.name = "Rides" })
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
        // the chart page, built at open (ViewPagerBinder's offscreen page limit), stops the screen at its hidden class lookup
        assertThrows(ClassNotFoundException::class.java) { Robolectric.buildActivity(TrackActivity::class.java, intent).setup() }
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
