package o

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The drawn length of a track's line at a distance along the track (TrackPath.getLengthAtDistance):
 * the whole track's distance gives the whole line.
 */
@RunWith(RobolectricTestRunner::class)
class TrackPathRulesTest {

    @Test
    fun wholeDistanceGivesTheWholeLine() {
        val start = Location2(50.0, 14.0)
        val end = Location2(50.001, 14.0)
        val path = TrackPath(true)
            .moveTo(0f, 0f, start, null)
            .lineTo(3f, 4f, end)

        val whole = PointUtils.distance(start, end).toFloat()

        assertEquals(5f, path.getLengthAtDistance(whole), 0.001f)
    }
}
