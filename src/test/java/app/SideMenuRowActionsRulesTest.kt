package app

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.gis.core.MainActivityGis
import com.dradenia.locus.gis.features.rateUs.RateUsDialog
import o.BackupRestoreActivity
import o.ProjectManager
import o.ProjectsManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Which action each row of the main screen's side menu (`MainMenuFragment.performAction`) starts:
 * the backup manager row action 10031 (the backup screen), the rate row the rate-us prompt (no
 * screen started).
 */
@RunWith(RobolectricTestRunner::class)
class SideMenuRowActionsRulesTest {

    private var main: MainActivityGis? = null

    private fun openMenu(): View {
        val activity = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        main = activity
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar_top)
        collect(toolbar) { it is ImageButton }.first().performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val menu = activity.supportFragmentManager.findFragmentById(R.id.main_content) as MainMenuFragment
        return menu.requireView()
    }

    @Test
    fun backupManagerRowOpensBackupScreen() {
        val menu = openMenu()
        rowWithText(menu, main!!.getString(R.string.backup_manager))!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(main!!).nextStartedActivity
        assertEquals(BackupRestoreActivity::class.java.name, started.component!!.className)
    }

    @Test
    fun rateRowShowsRatePrompt() {
        val menu = openMenu()
        rowWithText(menu, main!!.getString(R.string.rate_it))!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val prompt = main!!.supportFragmentManager.findFragmentByTag("DIALOG_TAG_RATE_US")
        assertTrue(prompt is RateUsDialog)
        assertTrue(shadowOf(main!!).nextStartedActivity == null)
    }

    private fun rowWithText(view: View, text: String): View? =
        collect(view) { it is TextView && it.text.toString() == text }.firstOrNull()
            ?.let { v -> generateSequence(v) { it.parent as? View }.firstOrNull { it.hasOnClickListeners() } }

    private fun collect(v: View, test: (View) -> Boolean): List<View> {
        val res = ArrayList<View>()
        if (test(v)) res.add(v)
        if (v is ViewGroup) {
            for (i in 0 until v.childCount) res.addAll(collect(v.getChildAt(i), test))
        }
        return res
    }

    @After
    fun tearDown() {
        main?.let { m ->
            (m.supportFragmentManager.findFragmentByTag("DIALOG_TAG_RATE_US") as DialogFragment?)?.dismissAllowingStateLoss()
            shadowOf(Looper.getMainLooper()).idle()
        }
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
