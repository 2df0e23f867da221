package o

import app.Group

import android.os.Bundle
import android.os.Looper
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Data manager, a tracks folder's list: a folder with two stored tracks is opened on the main
 * screen as the tracks folder chooser opens its detail (TracksFragment.createRightFragment2 with
 * the folder's ID, shown by the dual screen in single mode). The list shows both tracks; a long
 * press starts the selection and a tap adds the second. The selection's tools button then stops
 * at a hidden class lookup (the title of its menu's style item), so its menu, which holds the
 * merge, is not shown.
 */
@RunWith(RobolectricTestRunner::class)
class TracksFolderDetailTest {

    private var folderId = -1L
    private var detail: TracksFolderDetail? = null

    @Test
    fun folderListShowsItsTracksAndSelectsTwoThenItsToolsButtonStops() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        folderId = FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).insertFolder(Group { it.name = "Walks" })
        DbTransaction.commit()
        for (t in 0 until 2) {
            val track = Track2()
            track.name = "Walk $t"
            for (i in 0 until 3) track.locations.add(Location2(50.0 + t * 0.01 + i * 0.001, 14.0))
            TrackDatabases.DATABASE.getRecorder().insert(track, folderId)
        }

        // the detail as the tracks folder chooser's host makes it and the dual screen shows it
        val f = TracksFolderDetail()
        f.arguments = Bundle().apply {
            putLong("folderId", folderId)
            putInt("actionId", 2)
            putLong("tabId", 0L)
            putString("itemId", folderId.toString())
            putCharSequence("itemName", "Walks")
        }
        detail = f
        main.showFragment(2, f)
        shadowOf(Looper.getMainLooper()).idle()

        // the folder's tracks are read on a worker thread
        val list = f.requireView().findViewById<ListView>(R.id.list_view_data)
        val until = System.currentTimeMillis() + 15_000L
        while ((list.adapter?.count ?: 0) < 2 && System.currentTimeMillis() < until) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(2, list.adapter.count)
        val names = (0 until 2).map { (list.adapter.getItem(it) as TrackItem).name }.sorted()
        assertEquals(listOf("Walk 0", "Walk 1"), names)

        // a long press on the first row starts the selection, a tap on the second adds it
        list.measure(0, 0)
        list.layout(0, 0, 480, 800)
        list.onItemLongClickListener.onItemLongClick(list, list.getChildAt(0), 0, 0L)
        list.performItemClick(list.getChildAt(1), 1, 1L)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue((list.getChildAt(0) as CheckableRow).isChecked)
        assertTrue((list.getChildAt(1) as CheckableRow).isChecked)
        assertEquals("Walk", (list.getChildAt(1).findViewById<TextView>(R.id.text_view_name)).text.substring(0, 4))

        // the selection bar's tools button (its fifth) stops at the hidden lookup
        val bar = f.requireView().findViewById<ViewGroup>(R.id.buttons_bar_selection)
        val e = assertThrows(ClassNotFoundException::class.java) { bar.getChildAt(4).performClick() }
        assertTrue(e.message!!.startsWith("hidden class"))
    }

    // the folder and its tracks go, and the list stops listening, as for a next test
    @After
    fun tearDown() {
        detail?.let { if (EventBus.getDefault().isRegistered(it)) EventBus.getDefault().unregister(it) }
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
