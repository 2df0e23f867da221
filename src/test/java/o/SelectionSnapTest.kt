package o

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A moved selection point snaps to the nearest line within the tolerance, a point close by wins
 * over any line, and nothing farther than the tolerance is taken.
 */
@RunWith(RobolectricTestRunner::class)
class SelectionSnapTest {

    private val f = CoordinateConverter.DEFAULT

    @Test
    fun snapsToLineThenPointWins() {
        // the moved point at lon 14.0, lat 50.0; tolerance 0.01 degree
        val tracker = SnapTracker(f.toPoint(Coordinate(14.0, 50.0)), 0.01)
        assertFalse(tracker.isValid)

        // far line: ignored
        tracker.add(f.toLineString(arrayOf(Coordinate(15.0, 51.0), Coordinate(15.1, 51.0))))
        assertFalse(tracker.isValid)

        // a line passing 0.008 north of the point: a line snap onto it
        tracker.add(f.toLineString(arrayOf(Coordinate(13.0, 50.008), Coordinate(15.0, 50.008))))
        assertTrue(tracker.isValid)
        assertEquals(SnapTracker.SnapType.LINE, tracker.type)
        assertEquals(50.008, tracker.location.lat, 1e-9)
        assertEquals(14.0, tracker.location.lon, 1e-9)

        // a point 0.002 east: within half the tolerance, so it wins over the closer-or-not line
        tracker.add(f.toPoint(Coordinate(14.002, 50.0)))
        assertEquals(SnapTracker.SnapType.POINT, tracker.type)
        assertEquals(14.002, tracker.location.lon, 1e-9)
        assertEquals(50.0, tracker.location.lat, 1e-9)
        assertEquals(14.0, tracker.originLocation().lon, 1e-9)
    }

    @Test
    fun diagonalLineWithNearBoxCornerSnapsOntoTheLine() {
        val tracker = SnapTracker(f.toPoint(Coordinate(14.0, 50.0)), 0.01)

        // its box corner (14.003, 50.003) lies 0.0042 away, its ends 0.0095 and the line 0.0085
        tracker.add(f.toLineString(arrayOf(Coordinate(14.003, 50.009), Coordinate(14.009, 50.003))))
        assertTrue(tracker.isValid)
        assertEquals(SnapTracker.SnapType.LINE, tracker.type)
        assertEquals(14.006, tracker.location.lon, 1e-9)
        assertEquals(50.006, tracker.location.lat, 1e-9)
    }
}
