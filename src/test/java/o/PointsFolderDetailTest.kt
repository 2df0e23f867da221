package o

import app.Group

import android.content.ContentValues
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import com.dradenia.locus.gui.activities.data.PointsFolderDetail
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Data manager, a points folder's list: a folder with three stored points is opened on the main
 * screen as its host page makes it (PointsFragment.createFolderDetail with the folder's ID, shown
 * by the dual screen in single mode). The list shows the points; its sort button's menu orders
 * them by name; a long press starts the selection and a tap adds a second point, whose tools
 * button then offers the tools for the two.
 */
@RunWith(RobolectricTestRunner::class)
class PointsFolderDetailTest {

    private val app = RuntimeEnvironment.getApplication()
    private var folderId = -1L
    private var detail: PointsFolderDetail? = null

    @Test
    fun folderListShowsSortsAndSelectsItsPoints() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        folderId = FolderRegistry.getInstance(FolderRegistry.TYPE_POINTS).insertFolder(Group { it.name = "Trip" })
        DbTransaction.commit()
        val db = DatabaseProvider.getDatabase()
        for (name in listOf("Cedar", "Alder", "Birch")) {
            db.insert("waypoints", null, ContentValues().apply {
                put("parent_id", folderId)
                put("name", name)
                put("latitude", 49.5)
                put("longitude", 16.25)
            })
        }

        val f = PointsFolderDetail()
        f.arguments = Bundle().apply {
            putLong("folderId", folderId)
            putInt("actionId", 2)
            putLong("tabId", 0L)
            putString("itemId", folderId.toString())
            putCharSequence("itemName", "Trip")
        }
        detail = f
        main.showFragment(2, f)
        shadowOf(Looper.getMainLooper()).idle()
        val list = f.requireView().findViewById<ListView>(R.id.list_view_data)
        waitFor { (list.adapter?.count ?: 0) == 3 }
        assertEquals(3, list.adapter.count)

        // the sort button (the bar's third) offers the sorts; by name is picked
        val bar = f.requireView().findViewById<ViewGroup>(R.id.buttons_bar_base)
        bar.getChildAt(2).performClick()
        click(app.getString(R.string.sort_by_name))
        waitFor { names(list) == listOf("Alder", "Birch", "Cedar") }
        assertEquals(listOf("Alder", "Birch", "Cedar"), names(list))

        // a long press on the first row starts the selection, a tap on the second adds it
        list.measure(0, 0)
        list.layout(0, 0, 480, 800)
        list.onItemLongClickListener.onItemLongClick(list, list.getChildAt(0), 0, 0L)
        list.performItemClick(list.getChildAt(1), 1, 1L)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue((list.getChildAt(0) as CheckableRow).isChecked)
        assertTrue((list.getChildAt(1) as CheckableRow).isChecked)

        // the selection bar's tools button (its fifth) opens the tools menu
        f.requireView().findViewById<ViewGroup>(R.id.buttons_bar_selection).getChildAt(4).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val rows = shadowOf(app).latestPopupWindow.contentView as RecyclerView
        rows.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        rows.layout(0, 0, 800, 4000)
        assertTrue(hasText(rows, app.getString(R.string.update_elevation)))
    }

    // the folder and its points go, and the list stops listening, as for a next test
    @After
    fun tearDown() {
        detail?.let { if (EventBus.getDefault().isRegistered(it)) EventBus.getDefault().unregister(it) }
        if (folderId >= 0) {
            val db = DatabaseProvider.getDatabase()
            db.delete("waypoints", "parent_id = ?", arrayOf(folderId.toString()))
            db.delete("groups", "_id = ?", arrayOf(folderId.toString()))
        }
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }

    private fun names(list: ListView) = (0 until list.adapter.count).map { (list.adapter.getItem(it) as PointItem).getName() }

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

    // the folder's points are read and sorted on a worker thread
    private fun waitFor(done: () -> Boolean) {
        val until = System.currentTimeMillis() + 15_000L
        while (!done() && System.currentTimeMillis() < until) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
