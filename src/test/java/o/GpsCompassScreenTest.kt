package o

import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.widget.LinearLayout
import androidx.lifecycle.Lifecycle
import android.widget.TextView
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The GPS and compass screen opened from the main screen by the app's action 10023 (as the app's
 * action table starts it): its satellites and compass pages, and a fix handed to the location
 * tracker shown on the satellites page (position and altitude). The satellites page's resume turns
 * the GNSS source on, which stops at SensorOrientation's hidden class lookup.
 */
@RunWith(RobolectricTestRunner::class)
class GpsCompassScreenTest {

    @Test
    fun gpsActionOpensScreenShowingFix() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        NodeWriter.handleTask(main, "function", ValueMap().apply { put("value", "10023") })
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(GpsCompassActivity::class.java.name, intent.component!!.className)

        val controller = Robolectric.buildActivity(GpsCompassActivity::class.java, intent)
        // the satellites page's resume turns the GNSS source on: it stops at the hidden lookup
        val error = runCatching { controller.setup() }.exceptionOrNull()
        assertTrue("error $error", error is ClassNotFoundException && error.message!!.startsWith("hidden class"))
        val screen = controller.get()

        val pager = screen.findViewById<TabPager>(R.id.view_pager)
        val adapter = pager.adapter as FragmentPagerStateAdapter
        assertEquals(2, adapter.count)
        assertEquals(0, pager.getCurrentPage())
        assertEquals(screen.getString(R.string.satellites), screen.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar_top).title.toString())
        val satellites = adapter.findFragment(0) as SatellitesFragment
        val compass = adapter.findFragment(1) as CompassFragment
        assertTrue(compass.requireView().findViewById<LinearLayout>(R.id.linearLayoutCompass).getChildAt(0) is CompassView)

        // a GPS fix reaches the location tracker, as the GNSS source hands it on
        LocationTracker.instance.update(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 50.08
            longitude = 14.42
            altitude = 250.0
            accuracy = 5f
            time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        }, GnssSourceMode.GNSS)
        idle()

        val position = satellites.requireView().findViewById<TextView>(R.id.text_view_location).text.toString()
        assertTrue(position, position.startsWith(String.format("%.6f, %.6f", 50.08, 14.42)))
        val altitude = satellites.requireView().findViewById<DashboardItemView>(R.id.dashboard_item_view_altitude)
        assertTrue(altitude.getValue().toString(), altitude.getValue().toString().startsWith("250"))
        // the compass page's stop lets the orientation sensors go, through the same hidden lookup
        val closed = runCatching { controller.pause().stop() }.exceptionOrNull()
        assertTrue("error $closed", closed == null || closed is ClassNotFoundException && closed.message!!.startsWith("hidden class"))
        if (satellites.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) satellites.onStop2()
    }

    // The main looper's tasks; after the hidden lookup's failure the pager's layouts fail again
    // (its adapter's transaction was left unfinished), the other tasks run.
    private fun idle() {
        val looper = shadowOf(Looper.getMainLooper())
        var n = 0
        while (!looper.isIdle && n++ < 100) {
            try {
                looper.runOneTask()
            } catch (e: IllegalStateException) {
            }
        }
    }

    // the projects the main screen made go, as for a next test
    @After
    fun tearDown() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
