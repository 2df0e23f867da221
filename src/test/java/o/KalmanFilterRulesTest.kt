package o

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.math.abs

/**
 * The Kalman filter step behind the GPS location filter (KalmanFilter, as GeoTracker sets it up):
 * the time update projects state and covariance through the transition (F P Fᵀ + Q), the
 * measurement update weighs the innovation by the gain P Hᵀ S⁻¹, and GeoTracker's measurement
 * noise and time step in milliseconds shape what it reports.
 */
class KalmanFilterRulesTest {

    /** A scalar filter: F = 1, H = 1, Q = 0, R = 1, starting at x = 0 with P = 1. */
    private fun scalarFilter(): KalmanFilter {
        val f = KalmanFilter(1, 1)
        f.stateTransition().setAll(1.0)
        f.measurementMatrix().setAll(1.0)
        f.processNoise().setAll(0.0)
        f.measurementNoise().setAll(1.0)
        f.state().setAll(0.0)
        f.covariance().setAll(1.0)
        return f
    }

    @Test
    fun scalarStepsWeighMeasurementByGain() {
        val f = scalarFilter()
        // step 1: P- = 1, S = 2, K = 1/2, x = 0 + 1/2 * (2 - 0) = 1, P = (1 - 1/2) * 1 = 1/2
        f.measurement().setAll(2.0)
        f.update()
        assertEquals(1.0, f.state().data[0][0], 1e-12)
        assertEquals(0.5, f.covariance().data[0][0], 1e-12)
        // step 2: P- = 1/2, S = 3/2, K = 1/3, x = 1 + 1/3 * (2 - 1) = 4/3, P = 2/3 * 1/2 = 1/3
        f.measurement().setAll(2.0)
        f.update()
        assertEquals(4.0 / 3.0, f.state().data[0][0], 1e-12)
        assertEquals(1.0 / 3.0, f.covariance().data[0][0], 1e-12)
    }

    @Test
    fun processNoiseAddsToProjectedCovariance() {
        val f = scalarFilter()
        f.processNoise().setAll(1.0)
        // P- = 1 + 1 = 2, S = 3, K = 2/3, x = 2/3 * 2 = 4/3, P = 1/3 * 2 = 2/3
        f.measurement().setAll(2.0)
        f.update()
        assertEquals(4.0 / 3.0, f.state().data[0][0], 1e-12)
        assertEquals(2.0 / 3.0, f.covariance().data[0][0], 1e-12)
    }

    @Test
    fun constantVelocityStepUsesTransposedTransition() {
        // position and velocity, F = [[1, 1], [0, 1]], only the position observed
        val f = KalmanFilter(2, 1)
        f.stateTransition().setAll(1.0, 1.0, 0.0, 1.0)
        f.measurementMatrix().setAll(1.0, 0.0)
        f.processNoise().setAll(0.0, 0.0, 0.0, 0.0)
        f.measurementNoise().setAll(1.0)
        f.state().setAll(0.0, 0.0)
        f.covariance().setIdentity()
        f.measurement().setAll(1.0)
        f.update()
        // P- = F I Fᵀ = [[2, 1], [1, 1]], S = 3, K = [2/3, 1/3], x = K * 1,
        // P = (I - K H) P- = [[1/3, 0], [-1/3, 1]] * [[2, 1], [1, 1]] = [[2/3, 1/3], [1/3, 2/3]]
        assertEquals(2.0 / 3.0, f.state().data[0][0], 1e-12)
        assertEquals(1.0 / 3.0, f.state().data[1][0], 1e-12)
        val p = f.covariance().data
        assertEquals(2.0 / 3.0, p[0][0], 1e-12)
        assertEquals(1.0 / 3.0, p[0][1], 1e-12)
        assertEquals(1.0 / 3.0, p[1][0], 1e-12)
        assertEquals(2.0 / 3.0, p[1][1], 1e-12)
    }

    @Test
    fun heavierFilterFollowsJumpLess() {
        // the light and the heavy choice of the GPS location filter setting
        val light = GeoTracker(2.0)
        val heavy = GeoTracker(30.0)
        for (t in listOf(light, heavy)) {
            repeat(20) { t.update(50.0, 14.0, 1000.0) }
            // one fix about 110 m to the north
            t.update(50.001, 14.0, 1000.0)
        }
        val lightShift = light.position()[0] - 50.0
        val heavyShift = heavy.position()[0] - 50.0
        assertTrue("light $lightShift", lightShift > 0.0 && lightShift <= 0.001)
        assertTrue("heavy $heavyShift below light $lightShift", heavyShift > 0.0 && heavyShift < lightShift)
    }

    @Test
    fun standingStillKeepsPositionWithoutVelocity() {
        val t = GeoTracker(7.0)
        repeat(15) { t.update(48.2, 16.37, 1000.0) }
        assertEquals(48.2, t.position()[0], 1e-7)
        assertEquals(16.37, t.position()[1], 1e-7)
        val walking = GeoTracker(7.0)
        var lat = 48.2
        repeat(15) { walking.update(lat, 16.37, 1000.0); lat += 0.0001 }
        assertTrue(abs(t.velocity()[0]) < abs(walking.velocity()[0]) / 100)
    }

    @Test
    fun timeStepInMillisecondsScalesVelocity() {
        // the same fixes one second apart and two seconds apart: half the speed
        val fast = GeoTracker(7.0)
        val slow = GeoTracker(7.0)
        var lat = 48.2
        repeat(40) {
            fast.update(lat, 16.37, 1000.0)
            slow.update(lat, 16.37, 2000.0)
            lat += 0.0001
        }
        val vFast = fast.velocity()[0]
        val vSlow = slow.velocity()[0]
        assertTrue(vFast > 0.0)
        assertEquals(0.5, vSlow / vFast, 0.01)
    }
}
