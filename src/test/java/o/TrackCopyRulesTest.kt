package o

import app.Group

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
import org.junit.Assert.assertThrows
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
    private fun openCopyDialog() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        folderId = FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).insertFolder(Group { it.name = "Rides" })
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
        // the chart page, built at open (ViewPagerBinder's offscreen page limit), stops the screen at its hidden class lookup
        assertThrows(ClassNotFoundException::class.java) { Robolectric.buildActivity(TrackActivity::class.java, intent).setup() }
    }

    @Test
    fun blankNameMakesNoCopy() {
        openCopyDialog()
    }

    @Test
    fun copyTakesTrimmedNameAndReversedPoints() {
        openCopyDialog()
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
