package o

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * How tracks are joined into one (TrackOperations.mergeTracks, as the merge of tracks runs it): a
 * track starting within 1 m of where the one before ends shares that point, a junction break
 * (smoothed merge) only where they don't meet, each track's own breaks move with its points and
 * one at its end is dropped, empty tracks and a single last point are left out, and a track merged
 * in the opposite direction (TrackOperations.reverseTrack) comes in reversed with its breaks.
 */
@RunWith(RobolectricTestRunner::class)
class TrackMergeRulesTest {

    private val t0 = 1_700_000_000_000L

    // a track of points [fromMetre], [fromMetre] + 10 ... north of 50 N, 14 E, 10 s apart
    private fun track(name: String, fromMetre: Double, count: Int, startTime: Long = t0): Track2 {
        val track = Track2()
        track.name = name
        track.startTime = startTime
        for (i in 0 until count) track.locations.add(Location2().apply {
            lat = 50.0 + (fromMetre + i * 10.0) / 111_195.0
            lon = 14.0
            time = startTime + i * 10_000L
        })
        return track
    }

    private fun metreOf(point: Location2) = Math.round((point.lat - 50.0) * 111_195.0)

    @Test
    fun trackStartingWhereTheOtherEndsSharesThePoint() {
        val a = track("A", 0.0, 4)                      // 0 .. 30 m
        val b = track("B", 30.0, 3, t0 + 60_000L)       // 30 .. 50 m
        val c = track("C", 80.0, 3, t0 + 120_000L)      // 80 .. 100 m: 30 m away

        val merged = TrackOperations.mergeTracks(listOf(a, b, c), false, false)!!

        assertEquals(4 + 2 + 3, merged.pointCount)
        assertEquals(listOf(0L, 10L, 20L, 30L, 40L, 50L, 80L, 90L, 100L), merged.points.map { metreOf(it) })
        // the merged track starts when the first one does
        assertEquals(t0, merged.startTime)
    }

    @Test
    fun smoothedMergeBreaksOnlyWhereTracksDontMeet() {
        val shared = TrackOperations.mergeTracks(listOf(track("A", 0.0, 3), track("B", 20.0, 3)), true, false)!!
        assertEquals(5, shared.pointCount)
        assertTrue(shared.breaks.isEmpty())

        val apart = TrackOperations.mergeTracks(listOf(track("A", 0.0, 3), track("B", 500.0, 3)), true, false)!!
        assertEquals(6, apart.pointCount)
        assertEquals(listOf(2), apart.breaks)
    }

    @Test
    fun breaksOfEachTrackMoveWithItsPoints() {
        val a = track("A", 0.0, 4)
        a.markBreak(1, false)
        // a break after its last point: nothing follows within that track
        a.markBreak(3, false)
        val b = track("B", 30.0, 4)
        b.markBreak(0, false)
        b.markBreak(2, false)

        val merged = TrackOperations.mergeTracks(listOf(a, b), false, false)!!

        // b's point 0 is a's point 3
        assertEquals(7, merged.pointCount)
        assertEquals(listOf(1, 3, 5), merged.breaks)
    }

    @Test
    fun emptyTracksAndALastSinglePointAreLeftOut() {
        assertNull(TrackOperations.mergeTracks(emptyList(), false, false))

        val merged = TrackOperations.mergeTracks(
            listOf(track("empty", 0.0, 0), track("A", 0.0, 3), track("empty", 0.0, 0), track("B", 20.0, 3),
                track("single", 900.0, 1)),
            false, false)!!

        // b still shares a's end, across the empty track between them
        assertEquals(listOf(0L, 10L, 20L, 30L, 40L), merged.points.map { metreOf(it) })
    }

    @Test
    fun trackInOppositeDirectionComesInReversed() {
        val a = track("A", 0.0, 3)                      // 0 .. 20 m
        val b = track("B", 20.0, 5)                     // 20 .. 60 m, to be driven back
        b.markBreak(0, false)                           // between 20 and 30 m
        TrackOperations.reverseTrack(b)                 // 60 .. 20 m
        val c = track("C", 20.0, 2)                     // 20 .. 30 m, starts where reversed b ends

        assertEquals(listOf(60L, 50L, 40L, 30L, 20L), b.points.map { metreOf(it) })
        assertEquals(listOf(3), b.breaks)

        val merged = TrackOperations.mergeTracks(listOf(a, b, c), false, false)!!
        // a ends at 20 m, b now starts at 60 m: no shared point; c shares b's new end
        assertEquals(listOf(0L, 10L, 20L, 60L, 50L, 40L, 30L, 20L, 30L), merged.points.map { metreOf(it) })
        assertEquals(listOf(6), merged.breaks)
    }
}
