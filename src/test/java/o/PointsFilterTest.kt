package o

import app.Group

import android.content.ContentValues
import app.InputTextLayout
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import com.dradenia.locus.gui.activities.data.PointsFolderChooser
import com.dradenia.locus.gui.activities.data.filter.PointsFilterActivity
import common.FilterStorage
import common.PointItem
import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Data manager, points filter: the filter screen of a points folder (PointsFilterActivity, as the
 * folder's points list opens it) gets the text "mill"; its filters manager stores it as "Mills".
 * The stored filter is read back from the settings, and offered when the folder is shown from the
 * points folder list (its row's icon): chosen there, only the folder's points whose names hold
 * "mill" are shown. A stored filter by start date, chosen there, shows the points made that day.
 */
@RunWith(RobolectricTestRunner::class)
class PointsFilterTest {

    private var folderId = -1L

    @Test
    fun filterMadeInFilterScreenShowsOnlyMatchingPoints() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        folderId = FolderRegistry.getInstance(FolderRegistry.TYPE_POINTS).insertFolder(Group { it.name = "Walk" })
        DbTransaction.commit()
        val db = DatabaseProvider.getDatabase()
        val ids = listOf("Old mill", "Bridge", "Mill pond").map { name ->
            name to db.insert("waypoints", null, ContentValues().apply {
                put("parent_id", folderId)
                put("name", name)
                put("latitude", 49.5)
                put("longitude", 16.25)
            })
        }.toMap()

        // the data manager's points folder list on the main screen, with the arguments its dual screen gives it
        val chooser = PointsFolderChooser()
        chooser.arguments = Bundle().apply {
            putLong("tabId", 0L)
            putBoolean("restoreLastDetail", false)
        }
        main.showFragment(2, chooser)
        shadowOf(Looper.getMainLooper()).idle()

        // the folder's filter screen, as the folder's points list opens it
        val points = DataManager.getInstance().getGroupPoints(folderId).map { PointItem(it.id, "") }
        PointsFilterActivity.show(chooser, 12300, folderId, false, points)
        val intent = shadowOf(main).nextStartedActivityForResult.intent
        val screen = Robolectric.buildActivity(PointsFilterActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        screen.findViewById<EditText>(R.id.edit_text_name).setText("mill")

        // its filters manager stores the filter with a name
        shadowOf(screen).clickMenuItem(3)
        shadowOf(Looper.getMainLooper()).idle()
        val manager = screen.supportFragmentManager.findFragmentByTag("DIALOG_TAG_FILTERS_LIST") as DialogFragment
        val content = manager.dialog!!.window!!.decorView
        content.findViewById<InputTextLayout>(R.id.input_text_layout_name).editText().setText("Mills")
        content.findViewById<Button>(R.id.button_save_new).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val stored = FilterStorage().loadFilters().single { it.name == "Mills" }
        assertEquals("mill", stored.byName)

        // the folder's row icon in the folder list offers the filter; chosen, it is applied
        chooseStoredFilter(chooser, "Mills")
        assertEquals(listOf(ids["Old mill"], ids["Mill pond"]).sortedBy { it },
            DataManager.getInstance().folderStates.getFolderState(folderId).toList().sorted())
    }

    // a stored filter by start date (today), chosen at the folder's row icon, shows the points made today
    @Test
    fun storedDateFilterChosenInFolderListShowsTodaysPoints() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        folderId = FolderRegistry.getInstance(FolderRegistry.TYPE_POINTS).insertFolder(Group { it.name = "Walk" })
        DbTransaction.commit()
        val now = System.currentTimeMillis()
        val ids = mapOf("Old mill" to 1_577_880_000_000L, "Bridge" to now).mapValues { (name, time) ->
            DatabaseProvider.getDatabase().insert("waypoints", null, ContentValues().apply {
                put("parent_id", folderId)
                put("name", name)
                put("latitude", 49.5)
                put("longitude", 16.25)
                put("time_created", time)
            })
        }
        FilterStorage().apply {
            items.add(PointFilter(Long.MAX_VALUE).apply {
                name = "Today"
                dateFromEnabled = true
                dateFrom = Calendar.getInstance().apply { timeInMillis = now; set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0) }.timeInMillis
            })
            save()
        }
        val chooser = PointsFolderChooser()
        chooser.arguments = Bundle().apply {
            putLong("tabId", 0L)
            putBoolean("restoreLastDetail", false)
        }
        main.showFragment(2, chooser)
        shadowOf(Looper.getMainLooper()).idle()

        chooseStoredFilter(chooser, "Today")
        assertEquals(listOf(ids["Bridge"]), DataManager.getInstance().folderStates.getFolderState(folderId).toList())
    }

    // taps the folder's row icon in [chooser]'s list and the stored filter [name] it offers; waits for it to be applied
    private fun chooseStoredFilter(chooser: PointsFolderChooser, name: String) {
        val list = chooser.requireView().findViewById<ExpandableListView>(R.id.expandable_list_view_left)
        val adapter = list.expandableListAdapter as ExpandableItemAdapter
        val (g, c) = (0 until adapter.groupCount).flatMap { g -> (0 until adapter.getChildrenCount(g)).map { g to it } }
            .first { (g, c) -> ((adapter.getChild(g, c) as FragmentArgs).data as SpinnerItem).getId() == folderId }
        val row = adapter.getChildView(g, c, false, null, list)
        row.findViewById<View>(R.id.image_button_left).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        click(ShadowDialog.getLatestDialog().window!!.decorView, name)
        val until = System.currentTimeMillis() + 15_000L
        while (DataManager.getInstance().getVisibleStats().countVisible(folderId) == 0 && System.currentTimeMillis() < until) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @After
    fun tearDown() {
        val filters = FilterStorage()
        filters.items.removeAll { it.name == "Mills" || it.name == "Today" }
        filters.save()
        if (folderId >= 0) FolderActions.showFolder(null, DataManager.getInstance(), folderId, null, true, false)
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }

    // taps the row of the list under [root] that shows [text]
    private fun click(root: View, text: String) {
        val found = ArrayList<View>()
        fun walk(v: View) {
            if (v is TextView && v.text.toString() == text) found.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        assertNotNull("row $text", found.firstOrNull())
        var v: View = found.first()
        while (v.parent !is ListView) v = v.parent as View
        val list = v.parent as ListView
        val position = list.getPositionForView(v)
        list.performItemClick(v, position, list.adapter.getItemId(position))
        shadowOf(Looper.getMainLooper()).idle()
    }
}
