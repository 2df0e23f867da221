package com.dradenia.locus.features.store.gui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.StoreActivity
import app.StoreItemFragment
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

/** A search run from the store's search dialog opens the content page (StoreFragmentContent): the items found, its filter row and map button; an item tapped opens its detail. */
@RunWith(RobolectricTestRunner::class)
class StoreContentPageTest {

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
    fun searchOpensContentPage() {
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

            // search menu item, the text, the dialog's search button
            store.onOptionsItemSelected(org.robolectric.fakes.RoboMenuItem(1001))
            ShadowLooper.idleMainLooper()
            val search = store.supportFragmentManager.findFragmentByTag("TAG_SEARCH_FRAGMENT") as app.StoreSearchFragment
            val window = search.requireDialog().window!!.decorView
            window.findViewById<android.widget.EditText>(R.id.edit_text_search).setText("Prague")
            window.findViewById<View>(R.id.image_button_search).performClick()
            ShadowLooper.idleMainLooper()

            val page = store.supportFragmentManager.findFragmentById(R.id.frame_layout)
            assertTrue(page.toString(), page is StoreFragmentContent)
            val view = page!!.requireView()
            val list = view.findViewById<RecyclerView>(R.id.recycler_view_base)
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST))
            list.layout(0, 0, 480, list.measuredHeight)
            val rows = (0 until list.childCount).map { list.getChildAt(it) }
            // the filter row: no category chosen
            assertTrue(rows.any { store.getString(R.string.store_filter_not_set) in texts(it) })
            // the map found covers an area: the map button is shown
            assertEquals(View.VISIBLE, store.fabQuickButton.visibility)

            val row = rows.firstOrNull { it.hasOnClickListeners() && StoreServerStandIn.MAP_PRAGUE_NAME in texts(it) }
            assertNotNull(rows.map { texts(it) }.toString(), row)
            row!!.performClick()
            ShadowLooper.idleMainLooper()
            val detail = store.supportFragmentManager.findFragmentById(R.id.frame_layout)
            assertTrue(detail is StoreItemFragment)
            assertEquals(StoreServerStandIn.MAP_PRAGUE_NAME,
                detail!!.requireView().findViewById<TextView>(R.id.text_view_title).text.toString())
        }
    }

    // texts of a view and its children
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is android.view.ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
