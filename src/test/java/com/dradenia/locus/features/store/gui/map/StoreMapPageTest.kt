package com.dradenia.locus.features.store.gui.map

import android.view.View
import android.widget.TextView
import app.StoreActivity
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import o.AppContext
import o.features
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.store.StoreServerStandIn

/** The map button of a store search's content page opens the store's map page (StoreFragmentMap) on a map, asking to zoom in. */
@RunWith(RobolectricTestRunner::class)
class StoreMapPageTest {

    // the map is zoomed out (the main map's content is one for the process; other tests zoom in)
    @Before
    fun setUp() {
        o.MapContent.current().zoom = 8
        removeProjects()
    }

    @After
    fun tearDown() = removeProjects()

    // the main screen leaves a project behind (free limit: one project)
    private fun removeProjects() {
        val projects = o.ProjectManager.getInstance()
        for (p in projects.sorted(o.ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }

    @Test
    fun mapButtonOpensMapPage() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        StoreServerStandIn.start(StoreServerStandIn.DEFAULT_PORT).use {
            AppContext.get().features.openFeature(main, 103)
            val store = Robolectric.buildActivity(StoreActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
            val deadline = System.currentTimeMillis() + 10_000
            while (store.presenter().items == null && System.currentTimeMillis() < deadline) {
                Thread.sleep(20)
                ShadowLooper.idleMainLooper()
            }
            store.search("Prague")
            ShadowLooper.idleMainLooper()
            assertEquals(View.VISIBLE, store.fabQuickButton.visibility)

            store.fabQuickButton.performClick()
            ShadowLooper.idleMainLooper()
            val page = store.supportFragmentManager.findFragmentById(R.id.frame_layout)
            assertTrue(page.toString(), page is StoreFragmentMap)
            // the refresh after 500 ms: the map is below zoom 16
            ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS)
            assertEquals(store.getString(R.string.store_map_zoom_in_to_display_content),
                page!!.requireView().findViewById<TextView>(R.id.text_view_title).text.toString())
        }
    }
}
