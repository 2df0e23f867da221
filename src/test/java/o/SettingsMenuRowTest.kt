package o

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.MainMenuFragment
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import common.SettingsScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The side menu's settings row starts action 10052 (registered at start by BuiltMenuItems), which
 * opens the settings screen at its list of pages (page 0).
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
        // its list of pages looks a class up through hidden code, which fails here: no page is shown
        assertEquals(main.getString(R.string.settings), screen.title.toString())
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
