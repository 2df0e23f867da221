package o

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * How a track's climb and descent and its lowest and highest altitude are counted as the track
 * recorder (TrackRecorder.addPoint) adds each point: changes of 5 m or less add up until they pass
 * 5 m, and then count whole; altitudes within 0.1 m of zero are taken for missing; a break starts
 * the counting over.
 */
@RunWith(RobolectricTestRunner::class)
class TrackElevationRulesTest {

    private val t0 = 1_700_000_000_000L

    // the [i]th point, 20 m apart northwards, 10 s apart, at [altitude] (none if null)
    private fun point(i: Int, altitude: Double?) = Location2().apply {
        lat = 50.0 + i * 20.0 / 111_195.0
        lon = 14.0
        time = t0 + i * 10_000L
        if (altitude != null) this.altitude = altitude
    }

    private fun record(vararg altitudes: Double?): Track2 {
        val track = Track2()
        val recorder = TrackRecorder(track)
        altitudes.forEachIndexed { i, alt -> recorder.addPoint(point(i, alt)) }
        return track
    }

    @Test
    fun smallChangesAddUpUntilTheyPassFiveMetres() {
        // +3, +1.5 (4.5 in all: not yet), +1.5 (6: counted), -4 (not yet), -3 (7: counted)
        val stats = record(100.0, 103.0, 104.5, 106.0, 102.0, 99.0).summary()

        assertEquals(6f, stats.gain, 1e-4f)
        assertEquals(7f, stats.loss, 1e-4f)
    }

    @Test
    fun changeOfExactlyFiveMetresIsNotYetCounted() {
        val stats = record(100.0, 105.0, 100.0).summary()

        assertEquals(0f, stats.gain, 0f)
        assertEquals(0f, stats.loss, 0f)
    }

    @Test
    fun pointsWithoutAltitudeLeaveTheBaseline() {
        // the first altitude sets the baseline; the points between have none
        val stats = record(null, 200.0, null, null, 207.0).summary()

        assertEquals(7f, stats.gain, 1e-4f)
        assertEquals(200f, stats.minAltitude(), 0f)
        assertEquals(207f, stats.maxAltitude(), 0f)
    }

    @Test
    fun altitudeNearZeroIsLeftOutOfLowestAndHighest() {
        val stats = record(0.05, 12.0, -0.08, 30.0, -3.0).summary()

        assertEquals(-3f, stats.minAltitude(), 0f)
        assertEquals(30f, stats.maxAltitude(), 0f)
    }

    @Test
    fun refreshCountsTheSameClimbAgain() {
        val track = Track2()
        val recorder = TrackRecorder(track)
        listOf(100.0, 110.0, 120.0).forEachIndexed { i, alt -> recorder.addPoint(point(i, alt)) }

        recorder.refreshStats()

        val stats = track.summary()
        assertEquals(20f, stats.gain, 1e-4f)
        assertEquals(0f, stats.loss, 0f)
    }

    @Test
    fun breakStartsTheCountingOver() {
        val track = Track2()
        val recorder = TrackRecorder(track)
        recorder.addPoint(point(0, 100.0))
        recorder.addPoint(point(1, 104.0))
        // a pause, then the recording goes on 50 m higher and climbs 4 m
        recorder.markSegment(1, true)
        recorder.addPoint(point(2, 154.0))
        recorder.addPoint(point(3, 158.0))

        val stats = track.summary()
        assertEquals(0f, stats.gain, 0f)
        assertEquals(100f, stats.minAltitude(), 0f)
        assertEquals(158f, stats.maxAltitude(), 0f)
    }
}
