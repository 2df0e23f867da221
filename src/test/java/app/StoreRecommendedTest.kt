package app

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import o.AppContext
import o.features
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.store.StoreServerStandIn

/**
 * The store's main page (StoreFragmentMain) shows the recommended items in its list's header: the items
 * the store server on this machine sells; a recommended item tapped opens its detail.
 */
@RunWith(RobolectricTestRunner::class)
class StoreRecommendedTest {

    @Before
    fun setUp() = removeProjects()

    @After
    fun tearDown() = removeProjects()

    // the main screen leaves a project behind (free limit: one project)
    private fun removeProjects() {
        val projects = o.ProjectManager.getInstance()
        for (p in projects.sorted(o.ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }

    @Test
    fun mainPageListsRecommendedItemsAndOpensOne() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        StoreServerStandIn.start(StoreServerStandIn.DEFAULT_PORT).use {
            AppContext.get().features.openFeature(main, 103)
            val store = Robolectric.buildActivity(StoreActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
            val deadline = System.currentTimeMillis() + 10_000
            while (store.presenter().items == null && System.currentTimeMillis() < deadline) {
                Thread.sleep(20)
                ShadowLooper.idleMainLooper()
            }
            ShadowLooper.idleMainLooper()

            // the main page (StoreFragmentMain) shows the recommended items in its list's header, not through StoreRecommendedFragment
            val page = store.supportFragmentManager.findFragmentById(R.id.frame_layout)
            assertTrue(page is com.dradenia.locus.features.store.gui.StoreFragmentMain)
            val view = page!!.requireView()
            val base = view.findViewById<RecyclerView>(R.id.recycler_view_base)
            base.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST))
            base.layout(0, 0, 1200, base.measuredHeight)
            assertTrue(texts(view).contains(store.getString(R.string.store_content_recommended)))
            val list = view.findViewById<RecyclerView>(R.id.recycler_view_items)
            list.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST))
            list.layout(0, 0, 1200, list.measuredHeight)
            val cards = (0 until list.childCount).map { list.getChildAt(it) }
            val titles = cards.map { texts(it) }
            for (name in listOf(StoreServerStandIn.LOCOINS_PACK_NAME, StoreServerStandIn.MAP_PRAGUE_NAME,
                    StoreServerStandIn.PREMIUM_YEAR_NAME)) {
                assertTrue(titles.toString(), titles.any { name in it })
            }

            // a recommended item tapped: its detail
            val map = cards.firstOrNull { StoreServerStandIn.MAP_PRAGUE_NAME in texts(it) }
            assertNotNull(map)
            map!!.performClick()
            ShadowLooper.idleMainLooper()
            val detail = store.supportFragmentManager.findFragmentById(R.id.frame_layout)
            assertTrue(detail.toString(), detail is StoreItemFragment)
            assertEquals(StoreServerStandIn.MAP_PRAGUE_NAME,
                detail!!.requireView().findViewById<TextView>(R.id.text_view_title).text.toString())
            assertEquals("${StoreServerStandIn.MAP_PRAGUE_LOCOINS} LC",
                detail.requireView().findViewById<TextView>(R.id.text_view_price).text.toString())
        }
    }

    // texts of a view and its children
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is android.view.ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
