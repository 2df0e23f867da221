package o

import android.os.Looper
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The About screen as the About list's App info row opens it (AboutActivity.start, no tab asked):
 * its first tab is titled with the app's name, and it opens on the tab that was shown when the
 * screen was last closed (kept in the app's settings).
 */
@RunWith(RobolectricTestRunner::class)
class AboutTabsTest {

    @Test
    fun aboutScreenReopensOnItsLastTab() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        // first visit: the libraries tab (ID 3), then the screen is closed
        AboutActivity.start(main, 3L)
        Robolectric.buildActivity(AboutActivity::class.java, shadowOf(main).nextStartedActivity)
                .setup().pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()

        // opened again as the App info row opens it
        AboutActivity.start(main)
        val about = Robolectric.buildActivity(AboutActivity::class.java, shadowOf(main).nextStartedActivity)
                .setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val pager = about.findViewById<TabPager>(R.id.view_pager)
        val adapter = pager.adapter as FragmentPagerStateAdapter
        assertEquals(AppInfo.title(), adapter.getPageTitle(0).toString())
        assertEquals(about.getString(R.string.libraries), adapter.getPageTitle(pager.currentItem).toString())
        assertEquals(3, pager.currentItem)
        AppSettings.getInstance().put("KEY_I_LAST_TAB", 0)
    }
}
