package o

import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * Guidance to a point from the main screen: a point is put in the main map's selection, the
 * guide button of the left panel is long-pressed (the way the screen starts the guide) and the
 * guidance panel shows the distance from the last GPS fix to the point, measured again at the
 * next fix.
 */
@RunWith(RobolectricTestRunner::class)
class GuidanceTest {

    @Test
    fun guideButtonStartsGuidanceToSelectedPoint() {
        val activity = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val panel = activity.findViewById<GuidancePanelView>(R.id.guidance_panel)
        assertEquals(View.GONE, panel.visibility)

        // a GPS fix at 50.0, 14.0, as the GNSS source hands it to the location tracker
        val t0 = System.currentTimeMillis()
        feed(50.0, t0)

        // one point selected on the main map, 0.01 degrees (about 1,112 m) north
        val selection = MapSession.main.selection
        selection.selectPoint(0, 1)
        selection.addPoint(Location2(50.01, 14.0))
        ShadowLooper.idleMainLooper()

        // the guide button (first icon of the left panel) is long-pressed
        val icons = activity.findViewById<LinearLayout>(R.id.ma_left_icons)
        assertTrue(icons.getChildAt(0).performLongClick())
        ShadowLooper.idleMainLooper()

        assertTrue(AppContext.guidance.isGuiding())
        assertEquals(View.VISIBLE, panel.visibility)
        val info = AppContext.guidance.activeInfo()
        assertEquals(1112.0, info.distance(), 5.0)
        assertEquals(0f, info.bearing(), 0.5f)
        // primary text: bearing and distance to the point
        assertEquals("0\u00b0 1.1 km", collect(panel)[0].text.toString())

        // half way there, the panel tells the distance from the new fix
        feed(50.005, t0 + 60000L)
        ShadowLooper.idleMainLooper()
        assertEquals(556.0, AppContext.guidance.activeInfo().distance(), 5.0)
        assertEquals("0\u00b0 556 m", collect(panel)[0].text.toString())
    }

    // the guidance stops, the selection ends and the projects the main screen made go, as for a next test
    @After
    fun tearDown() {
        AppContext.guidance.stopGuidance()
        MapSession.main.selection.disableSelectionMode()
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }

    // a GPS fix at [lat], 14.0, as the GNSS source hands it to the location tracker
    private fun feed(lat: Double, time: Long) {
        LocationTracker.update(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat
            longitude = 14.0
            this.time = time
            accuracy = 5f
        }, GnssSourceMode.GNSS)
    }

    private fun collect(v: View): List<TextView> {
        if (v is TextView) return listOf(v)
        val res = ArrayList<TextView>()
        if (v is ViewGroup) for (i in 0 until v.childCount) res.addAll(collect(v.getChildAt(i)))
        return res
    }
}
