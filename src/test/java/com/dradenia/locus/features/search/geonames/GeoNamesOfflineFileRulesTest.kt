package com.dradenia.locus.features.search.geonames

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R
import java.io.File
import o.AppInfo
import o.AppSettings
import o.RecentlyUsedLocations
import o.SearchActivity
import o.SpinnerItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The offline GeoNames search (`SearchGeoNamesFragment` with its presenter) over the files of the
 * app's data/geoNames/ folder: without a file the search can't start; only .txt files (any case)
 * are offered, by name in any case, the last one chosen preselected; a file's broken lines (coordinates
 * missing, not numbers or zero) are skipped, a line cut short ends the scan, and names match in any case.
 */
@RunWith(RobolectricTestRunner::class)
class GeoNamesOfflineFileRulesTest {

    private val folder = File(AppInfo.rootPath + "data/geoNames/")

    private fun open(): SearchActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java)
            .putExtra("type", SearchActivity.TYPE_GEONAMES)
        return Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
    }

    @Test
    fun onlyTextFilesAreOfferedAndWithoutOneNoSearchStarts() {
        var activity = open()
        assertFalse(activity.findViewById<View>(R.id.fab_search).isEnabled)
        assertEquals(activity.getString(R.string.geonames_no_offline_files),
            activity.findViewById<TextView>(R.id.tv_mode_description).text.toString())

        folder.mkdirs()
        for (name in listOf("b_places.TXT", "A_places.txt", "notes.csv")) File(folder, name).writeText("")
        AppSettings.instance.set("KEY_S_GEONAMES_OFFLINE_SEARCH_FILE", File(folder, "b_places.TXT").toString())
        activity = open()
        assertTrue(activity.findViewById<View>(R.id.fab_search).isEnabled)
        val spinner = activity.findViewById<Spinner>(R.id.spinner_choose_source)
        val offered = (0 until spinner.adapter.count).map { (spinner.adapter.getItem(it) as SpinnerItem).getTitle().toString() }
        assertEquals(listOf("A_places", "b_places"), offered)
        assertEquals(1, spinner.selectedItemPosition)
    }

    @Test
    fun brokenLinesOfAFileAreSkipped() {
        folder.mkdirs()
        // rows of GeoNames' 19 columns (elevation in 16); a line cut short ends the scan, so it comes last
        val rest = "\t\t\t\t0\t\t235\tEurope/Prague\t2024-01-01"
        File(folder, "cz.txt").writeText(listOf(
            "1\tPraha\tPraha\t\t50.08804\t14.42076\tP\tPPLC\tCZ\t\t10$rest",
            "2\tPraha Zero\t\t\t0\t14.5\tP\tPPL\tCZ\t\t$rest",
            "3\tPraha Text\t\t\tnorth\t14.5\tP\tPPL\tCZ\t\t$rest",
            "5\tBrno\t\t\t49.19\t16.6\tP\tPPLA\tCZ\t\t$rest",
            "6\tPRAHA-Zbraslav\t\t\t49.97\t14.39\tP\tPPL\tCZ\t\t$rest",
            "4\tPraha Cut\t\t\t50.1\t14.4",
        ).joinToString("\n"))
        val activity = open()
        activity.findViewById<TextView>(R.id.edit_text_search_text).text = "praha"
        activity.findViewById<View>(R.id.fab_search).performClick()

        val list = activity.findViewById<RecyclerView>(R.id.recycler_view_results)
        val deadline = System.currentTimeMillis() + 20_000L
        while (list.visibility != View.VISIBLE && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(View.VISIBLE, list.visibility)
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 1600)
        val rows = (0 until list.adapter!!.itemCount).map { texts(list.findViewHolderForAdapterPosition(it)!!.itemView) }
        assertEquals(2, rows.size)
        assertTrue(rows.toString(), rows.any { it.contains("Praha") })
        assertTrue(rows.toString(), rows.any { it.contains("PRAHA-Zbraslav") })
    }

    // the files, the mode and file chosen, the typed text's history go
    @After
    fun tearDown() {
        folder.deleteRecursively()
        AppSettings.remove("KEY_S_GEONAMES_OFFLINE_SEARCH_FILE")
        AppSettings.remove("KEY_B_GEONAMES_OFFLINE_SEARCH")
        AppSettings.remove("KEY_S_SEARCH_ONLINE_ATV")
        RecentlyUsedLocations().clear()
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
