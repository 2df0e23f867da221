package o

import android.location.Location
import android.location.LocationManager
import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Whether the user counts as moving (`LocationTracker.isMoving`, which guidance asks for its
 * alarm range and turn notices), from the speeds of the GPS fixes handed to
 * `LocationTracker.update`: the first speed is taken as it is, later ones blended with it, and
 * moving means above 0.5 m/s; a fix without speed changes nothing, a fix without position after a
 * valid one starts over.
 */
@RunWith(RobolectricTestRunner::class)
class MovingStateRulesTest {

    private val t0 = System.currentTimeMillis()
    private var lat = 50.0

    @Before
    fun setUp() {
        LocationTracker.reset()
    }

    @After
    fun tearDown() {
        LocationTracker.reset()
    }

    private fun feed(time: Long, speed: Float?, valid: Boolean = true) {
        lat += 0.0001
        LocationTracker.update(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = if (valid) lat else 0.0
            longitude = if (valid) 14.0 else 0.0
            this.time = time
            accuracy = 5f
            if (speed != null) this.speed = speed
        }, GnssSourceMode.GNSS)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun firstSpeedDecidesAndAFixWithoutPositionStartsOver() {
        feed(t0, 2f)
        assertTrue(LocationTracker.isMoving())
        assertEquals(2f, LocationTracker.currentSpeedFactor(), 1e-6f)

        feed(t0 + 1_000L, 2f, valid = false)
        assertFalse(LocationTracker.isMoving())
        assertEquals(0f, LocationTracker.currentSpeedFactor(), 0f)
    }

    @Test
    fun slowFixIsStandingAndAFasterOneBlendsIn() {
        feed(t0, 0.4f)
        assertFalse(LocationTracker.isMoving())
        assertEquals(0.4f, LocationTracker.currentSpeedFactor(), 1e-6f)

        // blended with a weight of 0.8 a second (1 to 5 s): between 0.4 * 0.8 + 3 * 0.2 and
        // 0.4 * 0.8^5 + 3 * (1 - 0.8^5)
        feed(t0 + 1_000L, 3f)
        val factor = LocationTracker.currentSpeedFactor()
        assertTrue("$factor", factor >= 0.92f - 1e-4f && factor <= 2.149f)
        assertTrue(LocationTracker.isMoving())
    }

    @Test
    fun fixWithoutSpeedChangesNothing() {
        feed(t0, 2f)
        feed(t0 + 1_000L, null)
        assertEquals(2f, LocationTracker.currentSpeedFactor(), 1e-6f)
        assertTrue(LocationTracker.isMoving())
    }
}
