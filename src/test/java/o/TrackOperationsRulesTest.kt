package o

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * How a track is thinned out (TrackOperations.downsample) and turned round
 * (TrackOperations.reverseTrack): the last point is kept once, and a profile bound to point i of n
 * points is bound to point n - 1 - i afterwards, turn or not.
 */
@RunWith(RobolectricTestRunner::class)
class TrackOperationsRulesTest {

    // a track of [count] points 10 m apart, north of 50 N, 14 E, 10 s apart
    private fun track(count: Int): Track2 {
        val track = Track2()
        for (i in 0 until count) track.locations.add(Location2().apply {
            lat = 50.0 + i * 10.0 / 111_195.0
            lon = 14.0
            time = 1_700_000_000_000L + i * 10_000L
        })
        return track
    }

    private fun profileAt(index: Int, turn: TurnDirection = TurnDirection.UNDEFINED) =
        ProfileRecord().apply {
            setParameter(CoursePointUtils.PARAM_POINT_INDEX, index.toString())
            CoursePointUtils.setTurn(this, turn)
        }

    @Test
    fun downsampleKeepsTheLastPointOnce() {
        val source = track(7)

        // stride 7 / 3 = 2: points 0, 2, 4 and 6, the last one
        val sampled = TrackOperations.downsample(source, 3)

        assertEquals(listOf(0, 2, 4, 6), sampled.points.map { source.points.indexOf(it) })
    }

    @Test
    fun reversedProfilesStayOnTheirPoints() {
        val track = track(5)
        val first = profileAt(0)
        val second = profileAt(1)
        val turn = profileAt(1, TurnDirection.LEFT)
        track.profiles.addAll(listOf(first, second, turn))

        TrackOperations.reverseTrack(track)

        assertEquals(4, CoursePointUtils.pointIndex(first))
        assertEquals(3, CoursePointUtils.pointIndex(second))
        assertEquals(3, CoursePointUtils.pointIndex(turn))
        assertEquals(TurnDirection.RIGHT, CoursePointUtils.turnDirection(turn))
    }
}
