package o

import app.Group

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Data manager, a tracks folder's sorting: the folder's detail, shown on the main screen as the
 * tracks folder chooser opens it, lists its three stored tracks in the order they were made; its
 * sort button's menu sorts them by name, its "reverse sort" check turns the order round.
 */
@RunWith(RobolectricTestRunner::class)
class TracksFolderSortTest {

    private val app = RuntimeEnvironment.getApplication()
    private var folderId = -1L
    private var detail: TracksFolderDetail? = null

    @Test
    fun sortMenuOrdersTracksByName() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        folderId = FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).insertFolder(Group { it.name = "Rides" })
        DbTransaction.commit()
        for ((name, n) in listOf("Cedar" to 4, "Alder" to 2, "Birch" to 3)) {
            val track = Track2()
            track.name = name
            for (i in 0 until n) track.locations.add(Location2(50.0 + i * 0.001, 14.0))
            TrackDatabases.DATABASE.getRecorder().insert(track, folderId)
        }

        val f = TracksFolderDetail()
        f.arguments = Bundle().apply {
            putLong("folderId", folderId)
            putInt("actionId", 2)
            putLong("tabId", 0L)
            putString("itemId", folderId.toString())
            putCharSequence("itemName", "Rides")
        }
        detail = f
        main.showFragment(2, f)
        shadowOf(Looper.getMainLooper()).idle()
        val list = f.requireView().findViewById<ListView>(R.id.list_view_data)
        waitFor { (list.adapter?.count ?: 0) == 3 }

        assertEquals(listOf("Cedar", "Alder", "Birch"), names(list))

        // the sort button (the bar's second) offers the sorts; by name is picked
        val bar = f.requireView().findViewById<ViewGroup>(R.id.buttons_bar_base)
        bar.getChildAt(1).performClick()
        click(app.getString(R.string.sort_by_name))
        waitFor { names(list) == listOf("Alder", "Birch", "Cedar") }
        assertEquals(listOf("Alder", "Birch", "Cedar"), names(list))

        // the same menu's reverse check
        bar.getChildAt(1).performClick()
        click(app.getString(R.string.reverse_sort))
        waitFor { names(list) == listOf("Cedar", "Birch", "Alder") }
        assertEquals(listOf("Cedar", "Birch", "Alder"), names(list))
    }

    // the folder, its tracks and its stored sort go, and the list stops listening, as for a next test
    @After
    fun tearDown() {
        detail?.let { if (EventBus.getDefault().isRegistered(it)) EventBus.getDefault().unregister(it) }
        if (folderId >= 0) {
            val db = FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).openDatabase()
            db.delete("locations", "parent_id IN (SELECT _id FROM tracks WHERE parent_id = ?)", arrayOf(folderId.toString()))
            db.delete("tracks", "parent_id = ?", arrayOf(folderId.toString()))
            db.delete("groups", "_id = ?", arrayOf(folderId.toString()))
            AppSettings.remove("KEY_I_TMST_$folderId")
            AppSettings.remove("KEY_B_TMSI_$folderId")
        }
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }

    private fun names(list: ListView) = (0 until list.adapter.count).map { (list.adapter.getItem(it) as TrackItem).name }

    // the latest popup menu's row showing [text] is clicked
    private fun click(text: String) {
        shadowOf(Looper.getMainLooper()).idle()
        val popup = shadowOf(app).latestPopupWindow
        assertNotNull(popup)
        val rows = popup.contentView as RecyclerView
        rows.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        rows.layout(0, 0, 800, 4000)
        val row = (0 until rows.childCount).map { rows.getChildAt(it) }.first { hasText(it, text) }
        row.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun hasText(v: View, text: String): Boolean = when (v) {
        is TextView -> v.text.toString() == text
        is ViewGroup -> (0 until v.childCount).any { hasText(v.getChildAt(it), text) }
        else -> false
    }

    // the folder's tracks are read and sorted on a worker thread
    private fun waitFor(done: () -> Boolean) {
        val until = System.currentTimeMillis() + 15_000L
        while (!done() && System.currentTimeMillis() < until) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
