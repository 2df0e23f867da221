package o

import android.location.Location
import android.location.LocationManager
import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Guidance along a track (`TrackGuide`, started as the track's item menu starts it through
 * `TrackNavigation.showTrackNavigation`, measured again at each fix by `GuideNavigator`): it leads
 * to the point after the track's point nearest to the fix, measuring to that nearest point and
 * then along the track; at the last point it leads to that point itself.
 */
@RunWith(RobolectricTestRunner::class)
class TrackGuideRulesTest {

    // a track of three points northwards at 14.0, 111 m apart
    private val track = Track2().apply {
        name = "North"
        locations = mutableListOf(Location2(50.0, 14.0), Location2(50.001, 14.0), Location2(50.002, 14.0))
    }

    private val t0 = System.currentTimeMillis()

    @Test
    fun leadsToThePointAfterTheNearest() {
        // 36 m east of the first point: leads north-north-west to the second one
        feed(50.0, 14.0005, t0)
        TrackNavigation.showTrackNavigation(track, TrackNavigation.createPoint(track, 0))
        assertTrue(AppContext.guidance.isGuiding())
        assertEquals(342.0, bearing(), 1.5)
        assertEquals(36.0 + 222.4, AppContext.guidance.activeInfo().distance(), 2.0)

        // just past the second point (nearest now): leads to the third, not back to the second
        feed(50.0011, 14.0005, t0 + 10000L)
        assertEquals(340.0, bearing(), 1.5)
        assertEquals(37.5 + 111.2, AppContext.guidance.activeInfo().distance(), 2.0)
    }

    @Test
    fun atTheLastPointLeadsToItOnly() {
        // 36 m east of the last point: due west to it, nothing left along the track
        feed(50.002, 14.0005, t0)
        TrackNavigation.showTrackNavigation(track, TrackNavigation.createPoint(track, 0))
        assertEquals(270.0, bearing(), 1.0)
        assertEquals(35.8, AppContext.guidance.activeInfo().distance(), 1.0)
    }

    // bearing of the guidance on the full circle (at its start it is told from -180 to 180)
    private fun bearing(): Double = (AppContext.guidance.activeInfo().bearing().toDouble() + 360.0) % 360.0

    // the guidance stops
    @After
    fun tearDown() {
        AppContext.guidance.stopGuidance()
    }

    // a GPS fix, as the GNSS source hands it to the location tracker
    private fun feed(lat: Double, lon: Double, time: Long) {
        LocationTracker.update(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat
            longitude = lon
            this.time = time
            accuracy = 5f
        }, GnssSourceMode.GNSS)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
