package app

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import o.AppContext
import o.features
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.store.StoreServerStandIn

/**
 * The store opened as the icon pack setting opens it (the shop's feature 103, custom icons) from
 * the main screen lists the items that the store server on this machine sells; an item opened
 * shows its detail (title, price in LoCoins, description).
 */
@RunWith(RobolectricTestRunner::class)
class StoreBrowseTest {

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
    fun storeListsServedItemsAndOpensDetail() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        StoreServerStandIn.start(StoreServerStandIn.DEFAULT_PORT).use {
            AppContext.get().features.openFeature(main, 103)
            val intent = shadowOf(main).nextStartedActivity
            assertEquals(StoreActivity::class.java.name, intent.component!!.className)
            val store = Robolectric.buildActivity(StoreActivity::class.java, intent).setup().get()

            // the items come from the store server
            val deadline = System.currentTimeMillis() + 10_000
            while (store.presenter().items == null && System.currentTimeMillis() < deadline) {
                Thread.sleep(20)
                ShadowLooper.idleMainLooper()
            }
            ShadowLooper.idleMainLooper()
            val page = store.supportFragmentManager.findFragmentById(R.id.frame_layout)
            assertTrue(page is com.dradenia.locus.features.store.gui.StoreFragmentMain)
            val list = page!!.requireView().findViewById<RecyclerView>(R.id.recycler_view_base)
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST))
            list.layout(0, 0, 480, list.measuredHeight)
            val rows = (0 until list.childCount).map { list.getChildAt(it) }
            val titles = rows.map { texts(it) }
            assertTrue(titles.toString(), titles.any { StoreServerStandIn.LOCOINS_PACK_NAME in it })
            // an item's own row (the list's header shows the recommended items too)
            val premium = rows.firstOrNull { it.hasOnClickListeners() && StoreServerStandIn.PREMIUM_YEAR_NAME in texts(it) }
            assertNotNull(titles.toString(), premium)

            // the item opened: its detail
            premium!!.performClick()
            ShadowLooper.idleMainLooper()
            val detail = store.supportFragmentManager.findFragmentById(R.id.frame_layout)
            assertTrue(detail is StoreItemFragment)
            val view = detail!!.requireView()
            assertEquals(StoreServerStandIn.PREMIUM_YEAR_NAME, view.findViewById<TextView>(R.id.text_view_title).text.toString())
            assertEquals("${StoreServerStandIn.PREMIUM_YEAR_LOCOINS} LC", view.findViewById<TextView>(R.id.text_view_price).text.toString())
            assertEquals(StoreServerStandIn.PREMIUM_YEAR_DESCRIPTION,
                view.findViewById<TextView>(R.id.text_view_description).text.toString())
        }
    }

    @Test
    fun searchFindsServedItem() {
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

            // the search menu item opens the search dialog; a query lists the matching item
            store.onOptionsItemSelected(org.robolectric.fakes.RoboMenuItem(1001))
            ShadowLooper.idleMainLooper()
            val search = store.supportFragmentManager.findFragmentByTag("TAG_SEARCH_FRAGMENT") as StoreSearchFragment
            val window = search.requireDialog().window!!.decorView
            window.findViewById<android.widget.EditText>(R.id.edit_text_search).setText("premium")
            ShadowLooper.idleMainLooper()
            val list = window.findViewById<RecyclerView>(R.id.recycler_view_suggestions)
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST))
            list.layout(0, 0, 480, list.measuredHeight)
            val row = (0 until list.childCount).map { list.getChildAt(it) }
                .firstOrNull { StoreServerStandIn.PREMIUM_YEAR_NAME in texts(it) }
            assertNotNull(row)

            // the item picked there is opened
            row!!.performClick()
            ShadowLooper.idleMainLooper()
            val detail = store.supportFragmentManager.findFragmentById(R.id.frame_layout)
            assertTrue(detail is StoreItemFragment)
            assertEquals(StoreServerStandIn.PREMIUM_YEAR_NAME,
                detail!!.requireView().findViewById<TextView>(R.id.text_view_title).text.toString())
        }
    }

    // texts of a row's views
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is android.view.ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
