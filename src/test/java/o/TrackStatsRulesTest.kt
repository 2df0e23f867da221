package o

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * How a track's statistics count distance and time as the track recorder (TrackRecorder.addPoint,
 * as the recording and a refresh of a track's statistics call it) adds each point: a segment counts
 * as moving only above 0.25 m/s with its time rounded up to whole seconds, time running backwards
 * or missing adds none, and nothing is counted across a break.
 */
@RunWith(RobolectricTestRunner::class)
class TrackStatsRulesTest {

    private val t0 = 1_700_000_000_000L

    // a point [north] metres (about) north of 50 N, 14 E at [time]
    private fun point(north: Double, time: Long) = Location2().apply {
        lat = 50.0 + north / 111_195.0
        lon = 14.0
        this.time = time
    }

    @Test
    fun segmentMovesOnlyAboveQuarterMetrePerSecondOfWholeSeconds() {
        val track = Track2()
        val recorder = TrackRecorder(track)
        val a = point(0.0, t0)
        val b = point(10.0, t0 + 1_500L)
        // about 1.1 m in 4.1 s: 0.27 m/s as measured, 0.22 m/s over the 5 whole seconds
        val c = point(11.1, t0 + 5_600L)
        recorder.addPoint(a)
        recorder.addPoint(b)
        recorder.addPoint(c)

        val stats = track.summary()
        val ab = a.distanceTo(b)
        val bc = b.distanceTo(c)
        assertEquals(ab + bc, stats.getDistance(), 1e-3f)
        assertEquals(5_600L, stats.getElapsedTime())
        // only the first segment (10 m over 2 s) counts as moving
        assertEquals(ab, stats.getDistanceFor(true), 1e-3f)
        assertEquals(1_500L, stats.getMovingTime())
    }

    @Test
    fun timeGoingBackOrMissingAddsNoTime() {
        val track = Track2()
        val recorder = TrackRecorder(track)
        recorder.addPoint(point(0.0, t0))
        recorder.addPoint(point(20.0, t0 + 10_000L))
        // earlier than the point before
        assertTrue(recorder.addPoint(point(40.0, t0 + 4_000L)))
        // without a time
        assertTrue(recorder.addPoint(point(60.0, 0L)))
        // after a point without a time
        assertTrue(recorder.addPoint(point(80.0, t0 + 30_000L)))

        val stats = track.summary()
        assertEquals(5, track.pointsCount())
        assertEquals(80f, stats.getDistance(), 0.5f)
        assertEquals(10_000L, stats.getElapsedTime())
        assertEquals(10_000L, stats.getMovingTime())
        assertEquals(t0, stats.getStartTime())
        assertEquals(t0 + 30_000L, stats.getEndTime())
    }

    @Test
    fun firstPointWithoutTimeStillGivesTheNextGapItsTime() {
        val track = Track2()
        val recorder = TrackRecorder(track)
        recorder.addPoint(point(0.0, 0L))
        recorder.addPoint(point(20.0, 10_000L))

        assertEquals(10_000L, track.summary().getElapsedTime())
    }

    @Test
    fun nothingCountsAcrossABreak() {
        val track = Track2()
        val recorder = TrackRecorder(track)
        recorder.addPoint(point(0.0, t0))
        recorder.addPoint(point(10.0, t0 + 5_000L))
        // the recording paused after the second point and went on 1 km further
        recorder.markSegment(1, true)
        assertTrue(recorder.addPoint(point(1_010.0, t0 + 600_000L)))
        recorder.addPoint(point(1_020.0, t0 + 605_000L))

        val stats = track.summary()
        assertEquals(4, track.pointsCount())
        assertEquals(20f, stats.getDistance(), 0.1f)
        assertEquals(10_000L, stats.getElapsedTime())
        assertEquals(t0 + 605_000L, stats.getEndTime())
    }

    @Test
    fun refreshCountsTheStoredPointsAnewUnlessReadOnly() {
        val track = Track2()
        val recorder = TrackRecorder(track)
        recorder.addPoint(point(0.0, t0))
        recorder.addPoint(point(30.0, t0 + 10_000L))
        recorder.addPoint(point(60.0, t0 + 20_000L))
        val distance = track.summary().getDistance()
        // statistics gone wrong, as after an edit of the points
        track.summary().addDistance(5_000f)

        TrackRecorder(track).refreshStats()

        assertEquals(3, track.pointsCount())
        assertEquals(distance, track.summary().getDistance(), 1e-3f)
        assertEquals(20_000L, track.summary().getElapsedTime())

        // a read-only track keeps what it has
        track.summary().addDistance(5_000f)
        track.isReadOnly = true
        TrackRecorder(track).refreshStats()
        assertEquals(distance + 5_000f, track.summary().getDistance(), 1e-3f)
    }
}
