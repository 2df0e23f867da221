package o

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.math.abs

/** The GPS location filter (GeoTracker over its Kalman filter) follows a steady northward walk. */
@RunWith(RobolectricTestRunner::class)
class TracksGpsFilterTest {

    @Test
    fun filterFollowsSteadyMovement() {
        val tracker = GeoTracker(7.0)
        var lat = 50.0
        val lon = 14.0
        for (i in 0 until 30) {
            // a jitter of about 1 m around a walk of about 11 m a second to the north
            val jitter = if (i % 2 == 0) 0.00001 else -0.00001
            tracker.update(lat + jitter, lon - jitter, 1000.0)
            lat += 0.0001
        }
        val pos = tracker.position()
        assertEquals(lat - 0.0001, pos[0], 0.00005)
        assertEquals(lon, pos[1], 0.00005)
        val vel = tracker.velocity()
        assertTrue("moves north: ${vel[0]}", vel[0] > 0.0)
        assertTrue("hardly east or west: ${vel[1]} against ${vel[0]}", abs(vel[1]) < abs(vel[0]) / 2)
    }
}
