package o

import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.ExpandableListView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import com.dradenia.locus.settings.activity.SettingsDetail
import common.SettingsScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * On a tablet the settings screen shows the tapped page beside its list (two panels), and the
 * list (ExpandableItemAdapter) marks that page's row, and only it, in the selection colour.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
class SettingsTabletSelectionTest {

    @Test
    fun tappedPageRowIsMarked() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        SettingsScreen.show(main, 0)
        val screen = Robolectric.buildActivity(SettingsScreen::class.java, shadowOf(main).nextStartedActivity).setup().get()
        idle()
        val list = screen.findViewById<ExpandableListView>(R.id.expandable_list_view_left)
        val adapter = list.expandableListAdapter as ExpandableItemAdapter
        val titles = AppContext.settingsManager.headers.map { main.getString(it.title) }
        val gps = titles.indexOf(main.getString(com.dradenia.locus.core.gis.R.string.pref_gps_sensors))
        val other = if (gps == 0) 1 else 0

        list.performItemClick(View(screen), gps + 1, list.getItemIdAtPosition(gps + 1))
        idle()
        // the page stands in the right panel, beside the list
        assertEquals(1, all(screen.supportFragmentManager).filterIsInstance<SettingsDetail>().size)

        val selection = ThemeColors.current.getSelectionColor()
        assertEquals(selection, background(adapter.getChildView(0, gps, false, null, list)))
        assertEquals(0, background(adapter.getChildView(0, other, false, null, list)))
    }

    @After
    fun tearDown() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }

    private fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }

    private fun background(row: View): Int = (row.background as? ColorDrawable)?.color ?: 0

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
