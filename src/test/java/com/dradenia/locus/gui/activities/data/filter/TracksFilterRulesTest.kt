package com.dradenia.locus.gui.activities.data.filter

import android.content.DialogInterface
import android.os.Bundle
import android.os.Looper
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.DatePicker
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import app.TrackFilter
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import common.CustomDialog
import o.DbTransaction
import app.Group
import o.FolderRegistry
import o.Location2
import o.ProjectManager
import o.ProjectsManager
import o.Track2
import o.TrackDatabases
import o.TrackItem
import o.TracksFolderDetail
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

/**
 * A tracks folder's filter (`TracksFilterDialog`, opened by the folder list's filter button, on
 * `TrackFilter.isTrackValid` as `TracksFolderDetail` filters its list): the name matched as a part
 * in any case, a name of blanks filtering nothing, the date range taking the whole last day, the
 * inverted filter showing the other tracks and the clear button showing all again.
 */
@RunWith(RobolectricTestRunner::class)
class TracksFilterRulesTest {

    private var folderId = -1L
    private lateinit var main: MainActivityGis
    private lateinit var detail: TracksFolderDetail

    private fun at(day: Int, hour: Int, minute: Int): Long =
        Calendar.getInstance().apply { clear(); set(2026, Calendar.MARCH, day, hour, minute) }.timeInMillis

    @Before
    fun setUp() {
        main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        folderId = FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).insertFolder(Group { it.name = "Filtered" })
        DbTransaction.commit()
        // four tracks of 9 to 11 March 2026
        listOf("Lake Walker" to at(9, 12, 0), "Morning Walk" to at(10, 8, 0),
            "Evening walk" to at(10, 23, 30), "Bike ride" to at(11, 9, 0)).forEach { (name, created) ->
            val track = Track2()
            track.name = name
            track.timeCreated = created
            for (i in 0 until 3) track.locations.add(Location2(50.0 + i * 0.001, 14.0))
            TrackDatabases.DATABASE.getRecorder().insert(track, folderId)
        }
        detail = TracksFolderDetail()
        detail.arguments = Bundle().apply {
            putLong("folderId", folderId)
            putInt("actionId", 2)
            putLong("tabId", 0L)
            putString("itemId", folderId.toString())
            putCharSequence("itemName", "Filtered")
        }
        main.showFragment(2, detail)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Bike ride", "Evening walk", "Lake Walker", "Morning Walk"), shownAfterLoad(4))
    }

    @After
    fun tearDown() {
        if (EventBus.getDefault().isRegistered(detail)) EventBus.getDefault().unregister(detail)
        if (folderId >= 0) {
            TrackFilter(folderId).reset()
            val db = FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).openDatabase()
            db.delete("locations", "parent_id IN (SELECT _id FROM tracks WHERE parent_id = ?)", arrayOf(folderId.toString()))
            db.delete("tracks", "parent_id = ?", arrayOf(folderId.toString()))
            db.delete("groups", "_id = ?", arrayOf(folderId.toString()))
        }
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }

    // the names the folder's list shows once the tracks are read again (on a worker thread)
    private fun shownAfterLoad(count: Int): List<String> {
        val list = detail.requireView().findViewById<ListView>(R.id.list_view_data)
        val until = System.currentTimeMillis() + 15_000L
        fun names() = (0 until (list.adapter?.count ?: 0)).map { (list.adapter.getItem(it) as TrackItem).name }.sorted()
        while (names().size != count && System.currentTimeMillis() < until) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()
        return names()
    }

    private fun filterButtonChecked(): Boolean =
        detail.requireView().findViewById<o.ButtonsBar>(R.id.buttons_bar_base).isButtonChecked(103L)

    // the filter button (the base bar's third) opens the dialog
    private fun openFilter(): CustomDialog {
        detail.requireView().findViewById<ViewGroup>(R.id.buttons_bar_base).getChildAt(2).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val f = main.supportFragmentManager.findFragmentByTag("DIALOG_TAG_TRACKS_FILTER") as TracksFilterDialog
        return f.dialog as CustomDialog
    }

    private fun dateRow(d: CustomDialog, row: Int, day: Int) {
        val layout = d.findViewById<LinearLayout>(row)!!
        layout.findViewById<CheckBox>(R.id.checkbox_filter_date).isChecked = true
        (0 until layout.childCount).map { layout.getChildAt(it) }.filterIsInstance<DatePicker>().single()
            .updateDate(2026, Calendar.MARCH, day)
    }

    private fun press(d: CustomDialog, which: Int) {
        d.buttonBar().getButton(which)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun namePartInAnyCaseAndInvertedTheOthers() {
        var d = openFilter()
        d.findViewById<EditText>(R.id.edit_text_name)!!.setText("WALK")
        press(d, DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf("Evening walk", "Lake Walker", "Morning Walk"), shownAfterLoad(3))
        assertTrue(filterButtonChecked())

        d = openFilter()
        // the dialog reopens with the stored name
        assertEquals("WALK", d.findViewById<EditText>(R.id.edit_text_name)!!.text.toString())
        d.findViewById<CheckBox>(R.id.checkbox_invert_filter)!!.isChecked = true
        press(d, DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf("Bike ride"), shownAfterLoad(1))
    }

    @Test
    fun dateRangeTakesTheWholeLastDay() {
        val d = openFilter()
        dateRow(d, R.id.linear_layout_date_from, 10)
        dateRow(d, R.id.linear_layout_date_to, 10)
        press(d, DialogInterface.BUTTON_POSITIVE)
        // 10 March from midnight to 23:59:59: the track of 23:30 too, not those of the 9th and 11th
        assertEquals(listOf("Evening walk", "Morning Walk"), shownAfterLoad(2))
    }

    @Test
    fun blankNameFiltersNothingAndClearShowsAllAgain() {
        var d = openFilter()
        d.findViewById<EditText>(R.id.edit_text_name)!!.setText("   ")
        press(d, DialogInterface.BUTTON_POSITIVE)
        assertEquals(4, shownAfterLoad(4).size)

        d = openFilter()
        d.findViewById<EditText>(R.id.edit_text_name)!!.setText("bike")
        press(d, DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf("Bike ride"), shownAfterLoad(1))

        d = openFilter()
        press(d, DialogInterface.BUTTON_NEUTRAL)
        assertEquals(4, shownAfterLoad(4).size)
        assertFalse(filterButtonChecked())
        assertFalse(TrackFilter(folderId).isCollapsedMode())
    }
}
