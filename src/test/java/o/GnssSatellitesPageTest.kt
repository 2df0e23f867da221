package o

import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.widget.Button
import android.widget.TextView
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * The satellites page of the GNSS screen (SatellitesFragment) on the program's main screen: its
 * view is built (sky plot, dashboard items, the GPS button), it listens to the program's location
 * source manager and shows the fix the location tracker hands on. Its resume switches the GNSS
 * source on, which stops at SensorOrientation's hidden class lookup.
 */
@RunWith(RobolectricTestRunner::class)
class GnssSatellitesPageTest {

    @Test
    fun satellitesPageShowsFixOfLocationTracker() {
        val activity = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val page = SatellitesFragment()
        val error = runCatching {
            activity.supportFragmentManager.beginTransaction()
                .add(android.R.id.content, page, "satellites")
                .commitNow()
        }.exceptionOrNull()
        assertTrue("error $error", error is ClassNotFoundException && error.message!!.startsWith("hidden class"))

        val view = page.requireView()
        assertTrue(view.findViewById<android.view.View>(R.id.satellite_view_skyplot) is Satellite2DView)
        assertEquals(activity.getString(R.string.turn_on_getting_locations),
                view.findViewById<Button>(R.id.btn_gps_on_off).text.toString())

        // a GPS fix reaches the location tracker, as the GNSS source hands it on
        val loc = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 50.08
            longitude = 14.42
            altitude = 250.0
            accuracy = 5f
            time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        }
        LocationTracker.instance.update(loc, GnssSourceMode.GNSS)
        ShadowLooper.idleMainLooper()

        val position = view.findViewById<TextView>(R.id.text_view_location).text.toString()
        assertTrue(position, position.startsWith(String.format("%.6f, %.6f", 50.08, 14.42)))
        val altitude = view.findViewById<DashboardItemView>(R.id.dashboard_item_view_altitude)
        assertTrue(altitude.getValue().toString(), altitude.getValue().toString().startsWith("250"))
        page.onStop2()
    }
}
