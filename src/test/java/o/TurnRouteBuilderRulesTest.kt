package o

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The route TurnRouteBuilder makes of a track: its line is made of the points taken every step
 * along the track (30 m at the LOW level), and it ends at the track's end point with that point's
 * time.
 */
@RunWith(RobolectricTestRunner::class)
class TurnRouteBuilderRulesTest {

    private val t0 = 1_700_000_000_000L

    @Test
    fun routeIsMadeOfTheTakenPointsAndEndsWithTheEndTime() {
        // two points 200 m apart northwards, 60 s apart
        val track = Track2()
        for (i in 0..1) {
            track.locations.add(Location2().apply {
                lat = 50.0 + i * 200.0 / 111_195.0
                lon = 14.0
                time = t0 + i * 60_000L
            })
        }

        val route = TurnRouteBuilder(track, TurnRouteBuilder.Level.LOW).build(t0)

        val points = route.locations
        assertTrue(points.size > 2)
        val end = points[points.size - 1]
        assertEquals(track.locations[1].lat, end.lat, 1e-9)
        assertEquals(t0 + 60_000L, end.time)
    }
}
