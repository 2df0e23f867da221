package o

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.MainMenuFragment
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import com.dradenia.locus.settings.activity.SettingsDetail
import common.SettingsScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The side menu's settings row starts action 10052 (registered at start by GisMenuItems, through CoreMenuItems), which
 * opens the settings screen at its list of pages (page 0): the top pages of the settings tree, and a
 * row tapped opens its page.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsMenuRowTest {

    @Test
    fun settingsRowOpensSettingsScreen() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        collect(main.findViewById<Toolbar>(R.id.toolbar_top)) { it is ImageButton }.first().performClick()
        idle()
        val menu = main.supportFragmentManager.findFragmentById(R.id.main_content) as MainMenuFragment
        val row = collect(menu.requireView()) { it is TextView && it.text.toString() == main.getString(R.string.settings) }.first()
        generateSequence(row) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        idle()

        val started = shadowOf(main).nextStartedActivity
        assertEquals(SettingsScreen::class.java.name, started.component!!.className)
        assertEquals(0, started.getIntExtra(SettingsScreen.EXTRA_PAGE, -1))
        val screen = Robolectric.buildActivity(SettingsScreen::class.java, started).setup().get()
        idle()
        assertEquals(main.getString(R.string.settings), screen.title.toString())
        // its list of pages: a row a top page of the tree
        val list = screen.findViewById<ExpandableListView>(R.id.expandable_list_view_left)
        list.measure(0, 0)
        list.layout(0, 0, 480, 800)
        val titles = AppContext.settingsManager.headers.map { main.getString(it.title) }
        val rows = collect(list) { it is TextView && it.text.toString() in titles }
        assertEquals(titles, rows.map { (it as TextView).text.toString() })

        // the GPS row opens its page in the screen
        val gps = titles.indexOf(main.getString(com.dradenia.locus.core.gis.R.string.pref_gps_sensors))
        list.performItemClick(list.getChildAt(gps + 1), gps + 1, list.getItemIdAtPosition(gps + 1))
        idle()
        val detail = screen.supportFragmentManager.fragments.filterIsInstance<SettingsDetail>().single()
        val page = detail.childFragmentManager.findFragmentByTag("TAG_PREF_FRAGMENT") as SettingsDetail.SettingsContent
        assertNotNull(page.findPreference<androidx.preference.Preference>("SETTINGS_PAGE_251"))
    }

    @After
    fun tearDown() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun collect(v: View, test: (View) -> Boolean): List<View> {
        val res = ArrayList<View>()
        if (test(v)) res.add(v)
        if (v is ViewGroup) {
            for (i in 0 until v.childCount) res.addAll(collect(v.getChildAt(i), test))
        }
        return res
    }
}
