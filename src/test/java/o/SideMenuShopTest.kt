package o

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.MainMenuFragment
import app.StoreActivity
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The side menu's shop row starts the app's action 10026, which the start registers: the store
 * screen opens.
 */
@RunWith(RobolectricTestRunner::class)
class SideMenuShopTest {

    @Test
    fun shopRowOpensStore() {
        val activity = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar_top)
        collect(toolbar) { it is ImageButton }.first().performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val menu = activity.supportFragmentManager.findFragmentById(R.id.main_content) as? MainMenuFragment
        assertNotNull(menu)

        rowWithText(menu!!.requireView(), activity.getString(com.dradenia.locus.core.gis.R.string.locus_shop))!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(StoreActivity::class.java.name, started.component!!.className)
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

    // the projects the main screen made go, as for a next test
    @After
    fun tearDown() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
