package app

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import o.AppContext
import o.MapPreviewFragment
import o.StoreMapPreviewActivity
import o.TrackMarksLayer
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
 * A map the store sells (its detail gives the area it covers): its detail page, opened from the
 * store's list, opens the map preview, which draws the item's area and shows the map there.
 */
@RunWith(RobolectricTestRunner::class)
class StoreItemPreviewTest {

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
    fun mapItemDetailShowsItsAreaOnMapPreview() {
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

            // the map in the store's list, opened: its detail
            val list = store.supportFragmentManager.findFragmentById(R.id.frame_layout)!!
                .requireView().findViewById<RecyclerView>(R.id.recycler_view_base)
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST))
            list.layout(0, 0, 480, list.measuredHeight)
            // the item's own row (the list's header shows the recommended items too)
            val row = (0 until list.childCount).map { list.getChildAt(it) }
                .firstOrNull { it.hasOnClickListeners() && StoreServerStandIn.MAP_PRAGUE_NAME in texts(it) }
            assertNotNull(row)
            row!!.performClick()
            ShadowLooper.idleMainLooper()
            val detail = store.supportFragmentManager.findFragmentById(R.id.frame_layout)!!.requireView()
            assertEquals("${StoreServerStandIn.MAP_PRAGUE_LOCOINS} LC",
                detail.findViewById<TextView>(R.id.text_view_price).text.toString())

            // its map button opens the map preview
            detail.findViewById<View>(R.id.button_map_preview).performClick()
            val intent = shadowOf(store).nextStartedActivity
            assertEquals(StoreMapPreviewActivity::class.java.name, intent.component!!.className)
            val preview = Robolectric.buildActivity(StoreMapPreviewActivity::class.java, intent).setup().get()
            ShadowLooper.idleMainLooper()
            assertTrue(!preview.isFinishing)

            // the preview map draws the item's area and shows the map there
            val map = (preview.supportFragmentManager.findFragmentById(R.id.fragment_map_view) as MapPreviewFragment).getMapView()
            val layer = map.getItemLayer().itemByKey("MIOT_MAP_PREVIEW") as TrackMarksLayer
            val area = StoreServerStandIn.MAP_PRAGUE_AREA
            val points = layer.track.locations
            assertEquals(5, points.size)
            assertTrue(points.all { it.longitude in area[0]..area[2] && it.latitude in area[1]..area[3] })
            val center = map.content.getCenter()
            assertEquals((area[0] + area[2]) / 2, center.longitude, 0.01)
            assertEquals((area[1] + area[3]) / 2, center.latitude, 0.01)
            // the whole area in the view
            val projection = map.content.getProjection()
            for (corner in points) {
                val p = projection.toScreen(corner)
                assertTrue("$p", p.x >= 0 && p.x <= map.content.viewWidth && p.y >= 0 && p.y <= map.content.viewHeight)
            }
            preview.finish()
        }
    }

    // texts of a row's views
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is android.view.ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
