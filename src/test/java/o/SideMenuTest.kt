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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The main screen's side menu: the top panel's menu button opens it; its About row opens the About
 * list, whose App info row opens the About screen.
 */
@RunWith(RobolectricTestRunner::class)
class SideMenuTest {

    @Test
    fun menuButtonOpensSideMenuAndAboutRowLeadsToAboutScreen() {
        val activity = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar_top)
        val menuButton = collect(toolbar) { it is ImageButton }.first()
        menuButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val menu = activity.supportFragmentManager.findFragmentById(R.id.main_content)
        assertNotNull(menu as? MainMenuFragment)

        // the About / Support row opens the About list in the screen's content
        val aboutTitle = activity.getString(R.string.about_app) + " / " +
                activity.getString(com.dradenia.locus.core.gis.R.string.support)
        rowWithText(menu!!.requireView(), aboutTitle)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val about = activity.supportFragmentManager.findFragmentById(R.id.main_content)!!
        assertEquals(AboutFragment::class.java, about.javaClass)

        val list = about.requireView()
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        rowWithText(list, activity.getString(R.string.app_info))!!.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(AboutActivity::class.java.name, started.component!!.className)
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
}
