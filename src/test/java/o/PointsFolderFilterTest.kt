package o

import app.Group

import android.app.Activity
import android.content.ContentValues
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import com.dradenia.locus.gui.activities.data.PointsFolderDetail
import com.dradenia.locus.gui.activities.data.filter.PointsFilterActivity
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Data manager, a points folder's list filtered: the list (opened on the main screen as
 * PointsFolderDetailTest opens it) starts its filter screen from the filter button (the bar's
 * fourth); a criterion is set there and its Filter button pressed. Back in the list, only the
 * points the filter (PointFilter) lets pass are shown: by a text in the name, or by the day they
 * were made.
 */
@RunWith(RobolectricTestRunner::class)
class PointsFolderFilterTest {

    private var folderId = -1L
    private var detail: PointsFolderDetail? = null

    @Test
    fun nameSetInFilterScreenFiltersTheFolderList() {
        val shown = filterFolder(mapOf("Old mill" to NOW, "Bridge" to NOW, "Windmill" to NOW)) {
            it.findViewById<EditText>(R.id.edit_text_name).setText("mill")
        }
        assertEquals(listOf("Old mill", "Windmill"), shown)
    }

    // a filter by its start date alone is active too, and reads the day each point was made
    @Test
    fun startDateSetInFilterScreenFiltersTheFolderList() {
        val shown = filterFolder(mapOf("Old mill" to 1_577_880_000_000L, "Bridge" to NOW, "Windmill" to NOW)) {
            it.findViewById<View>(R.id.linear_layout_date_from).findViewById<CheckBox>(R.id.checkbox_filter_date).isChecked = true
        }
        assertEquals(listOf("Bridge", "Windmill"), shown)
    }

    @Test
    fun pointTappedAfterShowingTheFilteredFolderOnTheMapOpens() {
        val mainCtl = Robolectric.buildActivity(MainActivityGis::class.java).setup()
        val main = mainCtl.get()
        folderId = FolderRegistry.getInstance(FolderRegistry.TYPE_POINTS).insertFolder(Group { it.name = "Mills" })
        DbTransaction.commit()
        for (name in listOf("Old mill", "Bridge")) {
            DatabaseProvider.getDatabase().insert("waypoints", null, ContentValues().apply {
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
            putCharSequence("itemName", "Mills")
        }
        detail = f
        main.showFragment(2, f)
        shadowOf(Looper.getMainLooper()).idle()
        val list = f.requireView().findViewById<ListView>(R.id.list_view_data)
        waitFor { names(list).size == 2 }

        // the filter screen's "show on map": the map is shown
        f.requireView().findViewById<ViewGroup>(R.id.buttons_bar_base).getChildAt(3).performClick()
        val started = shadowOf(main).nextStartedActivityForResult
        mainCtl.pause()
        val screen = Robolectric.buildActivity(PointsFilterActivity::class.java, started.intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(screen).clickMenuItem(2)
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(screen).resultIntent)
        while (shadowOf(main).nextStartedActivity != null) {
            // skip what the screens started before
        }
        mainCtl.resume()
        waitFor { shadowOf(main).nextStartedActivity != null }

        // back from the map, a row tapped opens its point
        val tapped = list.adapter.getItem(0) as PointItem
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0L)
        assertEquals(tapped.getId(), shadowOf(main).nextStartedActivity.getLongExtra("id", -1L))
    }

    // the folder's list of [points] (name to time made); its filter screen is set by [set]; the names then listed
    private fun filterFolder(points: Map<String, Long>, set: (PointsFilterActivity) -> Unit): List<String> {
        val mainCtl = Robolectric.buildActivity(MainActivityGis::class.java).setup()
        val main = mainCtl.get()
        folderId = FolderRegistry.getInstance(FolderRegistry.TYPE_POINTS).insertFolder(Group { it.name = "Mills" })
        DbTransaction.commit()
        val db = DatabaseProvider.getDatabase()
        for ((name, time) in points) {
            db.insert("waypoints", null, ContentValues().apply {
                put("parent_id", folderId)
                put("name", name)
                put("latitude", 49.5)
                put("longitude", 16.25)
                put("time_created", time)
            })
        }
        val f = PointsFolderDetail()
        f.arguments = Bundle().apply {
            putLong("folderId", folderId)
            putInt("actionId", 2)
            putLong("tabId", 0L)
            putString("itemId", folderId.toString())
            putCharSequence("itemName", "Mills")
        }
        detail = f
        main.showFragment(2, f)
        shadowOf(Looper.getMainLooper()).idle()
        val list = f.requireView().findViewById<ListView>(R.id.list_view_data)
        waitFor { names(list).size == points.size }
        assertEquals(points.size, names(list).size)

        // the filter button opens the folder's filter screen; it is set and filtered by
        f.requireView().findViewById<ViewGroup>(R.id.buttons_bar_base).getChildAt(3).performClick()
        val started = shadowOf(main).nextStartedActivityForResult
        mainCtl.pause()
        val screen = Robolectric.buildActivity(PointsFilterActivity::class.java, started.intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        set(screen)
        screen.findViewById<ViewGroup>(R.id.panel_buttons).getChildAt(0).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)

        // back in the list
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(screen).resultIntent)
        mainCtl.resume()
        val before = names(list)
        waitFor { names(list) != before }
        return names(list)
    }

    @After
    fun tearDown() {
        detail?.let { if (EventBus.getDefault().isRegistered(it)) EventBus.getDefault().unregister(it) }
        if (folderId >= 0) {
            AppSettings.putString("KEY_S_POINTS_FILTER_$folderId", null)
            val db = DatabaseProvider.getDatabase()
            db.delete("waypoints", "parent_id = ?", arrayOf(folderId.toString()))
            db.delete("groups", "_id = ?", arrayOf(folderId.toString()))
        }
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }

    private fun names(list: ListView) =
        (0 until (list.adapter?.count ?: 0)).map { (list.adapter.getItem(it) as PointItem).getName() }.sorted()

    // the folder's points are read, filtered and sorted on a worker thread
    private fun waitFor(done: () -> Boolean) {
        val until = System.currentTimeMillis() + 15_000L
        while (!done() && System.currentTimeMillis() < until) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private companion object {
        val NOW = System.currentTimeMillis()
    }
}
