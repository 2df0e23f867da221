package o

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The tolerances of points that the coordinates panel, imports and the map's painters rest on
 * (`JtsGeometryUtils`): a point that is not a number or lies at 0, 0 is no point, the degree range
 * is checked only when asked; two points count as one within 1 m when asked, else only when
 * equal; a degree of longitude shrinks with the cosine of the latitude.
 */
@RunWith(RobolectricTestRunner::class)
class PointToleranceRulesTest {

    private val g = JtsGeometryUtils

    @Test
    fun pointsAtZeroOrNotANumberAreRefusedAndTheRangeOnlyWhenAsked() {
        assertTrue(g.isValidCoordinate(14.4, 50.1))
        assertFalse(g.isValidCoordinate(Double.NaN, 50.1))
        assertFalse(g.isValidCoordinate(14.4, Double.NEGATIVE_INFINITY))
        assertFalse(g.isValidCoordinate(0.0, 0.0))
        assertFalse(g.isValidCoordinate(0.000005, -0.000005))
        // one axis at zero is a valid point (the equator or the prime meridian)
        assertTrue(g.isValidCoordinate(0.0, 51.5))
        assertTrue(g.isValidCoordinate(-0.1, 0.0))
        // out of the degree range: a valid projected point, no valid geographic one
        assertTrue(g.isValidCoordinate(500000.0, 5500000.0))
        assertFalse(g.isValidCoordinate(500000.0, 5500000.0, true))
        assertTrue(g.isValidCoordinate(180.0, -90.0, true))
        assertFalse(g.isValidCoordinate(180.0001, 10.0, true))
        assertFalse(g.isValidCoordinate(10.0, 90.0001, true))
    }

    @Test
    fun twoPointsAreOneWithinAMetreOnlyWhenToleranceIsAsked() {
        // 0.000008° of longitude at the equator is about 0.89 m, 0.000009° about 1.002 m
        assertTrue(g.samePoint(10.0, 0.0, 10.000008, 0.0, true))
        assertFalse(g.samePoint(10.0, 0.0, 10.000009, 0.0, true))
        assertFalse(g.samePoint(10.0, 0.0, 10.000008, 0.0, false))
        assertTrue(g.samePoint(10.0, 0.0, 10.0, 0.0, false))
        // a gap above 0.00001° on one axis is never the same point, even where it is short
        assertFalse(g.samePoint(10.0, 89.9999, 10.00002, 89.9999, true))
        // latitude gaps count as well as longitude gaps
        assertTrue(g.samePoint(10.0, 45.0, 10.0, 45.000008, true))
        assertFalse(g.samePoint(10.0, 45.0, 10.0, 45.000011, true))
    }

    @Test
    fun aDegreeOfLongitudeShrinksWithTheCosineOfTheLatitude() {
        // sphere of 6371 km: 2π·6371000 / 360 m a degree
        val equator = 2 * Math.PI * 6371000.0 / 360.0
        assertEquals(equator, g.metersPerDegreeLongitude(0.0), 1e-6)
        assertEquals(equator / 2, g.metersPerDegreeLongitude(60.0), 1e-6)
        assertEquals(equator / 2, g.metersPerDegreeLongitude(-60.0), 1e-6)
        assertEquals(0.0, g.metersPerDegreeLongitude(90.0), 1e-6)
        // a degree of latitude keeps its length everywhere, and metres go to degrees by it
        assertEquals(equator, g.metersPerDegreeLatitude(0.0), 1e-6)
        assertEquals(equator, g.metersPerDegreeLatitude(170.0), 1e-6)
        assertEquals(1000.0 / equator, g.metersToDegrees(1000.0), 1e-12)
    }
}
