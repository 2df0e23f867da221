package o

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The About screen: the App info row of the About list opens it; as AboutActivity.start opens it,
 * it has four tabs, the libraries tab first as asked, then the thanks and release notes tabs, each
 * with its content.
 */
@RunWith(RobolectricTestRunner::class)
class AboutScreenTest {

    companion object {
        private const val HOST_CONTAINER = 0x7f0f0001
    }

    /** A screen of the app that opens the About screen. */
    class HostActivity : BaseActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
            super.onCreate(savedInstanceState)
            setContentView(android.widget.FrameLayout(this).apply { id = HOST_CONTAINER })
        }
    }

    @Test
    fun appInfoRowOfTheAboutListOpensTheAboutScreen() {
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(HOST_CONTAINER, AboutFragment()).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        val list = host.findViewById<ViewGroup>(HOST_CONTAINER)
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        val row = findRowWithText(list, host.getString(R.string.app_info))!!
        row.performClick()
        val started = shadowOf(host).nextStartedActivity
        assertEquals(AboutActivity::class.java.name, started.component!!.className)
    }

    private fun findRowWithText(view: View, text: String): View? {
        if (view is TextView && view.text.toString() == text) {
            return view.parent as View
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                findRowWithText(view.getChildAt(i), text)?.let { return it }
            }
        }
        return null
    }

    @Test
    fun aboutScreenTabsShowTheirContent() {
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        // tab ID 3: libraries
        AboutActivity.start(host, 3L)
        val started = shadowOf(host).nextStartedActivity
        assertEquals(AboutActivity::class.java.name, started.component!!.className)

        val about = Robolectric.buildActivity(AboutActivity::class.java, started).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val pager = about.findViewById<TabPager>(R.id.view_pager)
        val adapter = pager.adapter as FragmentPagerStateAdapter
        assertEquals(listOf(AppInfo.title(), about.getString(R.string.release_notes),
                about.getString(R.string.thanks_to), about.getString(R.string.libraries)),
                (0 until adapter.count).map { adapter.getPageTitle(it).toString() })
        assertEquals(3, pager.currentItem)

        // libraries: one row a library, by name
        val libraries = adapter.findFragment(3)!!.requireView() as RecyclerView
        val libraryRows = (libraries.adapter as MenuAdapter).items
        assertEquals(Libraries.all().size, libraryRows.size)
        assertEquals("Coil", libraryRows[1].name.toString())
        assertTrue(libraries.childCount > 0)

        // thanks: supporters and translators
        pager.currentItem = 2
        shadowOf(Looper.getMainLooper()).idle()
        val thanks = adapter.findFragment(2)!!.requireView() as RecyclerView
        val thanksRows = (thanks.adapter as MenuAdapter).items
        assertTrue(thanksRows.any { it.name.toString() == "Translator 77" })
        assertTrue(thanks.childCount > 0)

        // release notes: written by a worker thread, then shown
        val notes = adapter.findFragment(1)!!.requireView() as ScrollView
        val deadline = System.currentTimeMillis() + 15_000
        while (notes.childCount == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val noteTexts = (notes.getChildAt(0) as ViewGroup).let { layout ->
            (0 until layout.childCount).mapNotNull { (layout.getChildAt(it) as? TextView)?.text?.toString() }
        }
        assertEquals(listOf("First version of the app."), noteTexts)
    }

    @Test
    fun emailEntryOfTranslatorPopupSendsEmail() {
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        AboutActivity.start(host, 2L)
        val about = Robolectric.buildActivity(AboutActivity::class.java, shadowOf(host).nextStartedActivity)
                .setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val pager = about.findViewById<TabPager>(R.id.view_pager)
        pager.currentItem = 2
        shadowOf(Looper.getMainLooper()).idle()
        val thanks = (pager.adapter as FragmentPagerStateAdapter).findFragment(2)!!.requireView() as RecyclerView
        val row = (thanks.adapter as MenuAdapter).items.indexOfFirst { it.id == 11L }
        thanks.scrollToPosition(row)
        thanks.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        thanks.layout(0, 0, 480, 800)
        thanks.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(R.id.image_button_menu).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // the popup's first entry is the email one
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as RecyclerView
        popup.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST))
        popup.layout(0, 0, 480, 800)
        popup.getChildAt(0).performClick()
        assertEquals(Intent.ACTION_SEND, shadowOf(about).nextStartedActivity?.action)
    }
}
