package o

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The point a distance and a course away (`Geodesy.computeProjection`, as the point projection,
 * circles and buffers use it): Vincenty's direct solution on the WGS84 ellipsoid, the sphere of
 * the mean radius on request, longitudes wrapped across the date line, a zero distance giving the
 * start, an invalid start or a sideways course from a pole giving none; and the short distance of
 * `Geodesy.distance` scaled by the degree lengths at the mean latitude.
 */
@RunWith(RobolectricTestRunner::class)
class GeodesicDestinationRulesTest {

    private fun dms(d: Int, m: Int, s: Double) = Math.signum(d.toDouble()) * (Math.abs(d) + m / 60.0 + s / 3600.0)

    @Test
    fun ellipsoidDestinationMatchesVincentysReferenceLine() {
        // Flinders Peak to Buninyong (Vincenty's worked example, GRS80 = WGS84 to well below 1 mm):
        // 54 972.271 m at 306°52'05.37" from 37°57'03.72030"S 144°25'29.52440"E ends at
        // 37°39'10.15610"S 143°55'35.38390"E
        val lat1 = -dms(37, 57, 3.72030)
        val lon1 = dms(144, 25, 29.52440)
        val course = dms(306, 52, 5.37)
        val end = Geodesy.computeProjection(lon1, lat1, 54972.271, course)!!
        assertEquals(-dms(37, 39, 10.15610), end.y, 1e-7)
        assertEquals(dms(143, 55, 35.38390), end.x, 1e-7)

        // due north along a meridian from the equator: 1° of latitude is 110 574.4 m there
        val north = Geodesy.computeProjection(10.0, 0.0, 110574.4, 0.0)!!
        assertEquals(10.0, north.x, 1e-9)
        assertEquals(1.0, north.y, 2e-5)
    }

    @Test
    fun sphereOnRequestUsesTheMeanEarthRadius() {
        // one degree of arc on a sphere of 6 371 000 m is 111 194.93 m, in any direction
        val arc = 6371000.0 * Math.PI / 180.0
        val north = Geodesy.computeProjection(10.0, 20.0, arc, 0.0, true)!!
        assertEquals(10.0, north.x, 1e-9)
        assertEquals(21.0, north.y, 1e-9)
        val west = Geodesy.computeProjection(2.0, 0.0, arc, 270.0, true)!!
        assertEquals(1.0, west.x, 1e-9)
        assertEquals(0.0, west.y, 1e-9)
    }

    @Test
    fun longitudeWrapsAcrossTheDateLine() {
        // east along the equator: 1° is a·π/180 = 111 319.49 m on the ellipsoid
        val ellipsoid = Geodesy.computeProjection(179.5, 0.0, 6378137.0 * Math.PI / 180.0, 90.0)!!
        assertEquals(-179.5, ellipsoid.x, 1e-7)
        assertEquals(0.0, ellipsoid.y, 1e-7)
        // west over the date line on the sphere: 1° of arc is 6 371 000·π/180 m
        val sphere = Geodesy.computeProjection(-179.5, 0.0, 6371000.0 * Math.PI / 180.0, 270.0, true)!!
        assertEquals(179.5, sphere.x, 1e-7)
        assertEquals(0.0, sphere.y, 1e-7)
    }

    @Test
    fun zeroDistanceInvalidStartAndPoleCourses() {
        val same = Geodesy.computeProjection(14.5, 50.1, 0.0, 123.0)!!
        assertEquals(14.5, same.x, 0.0)
        assertEquals(50.1, same.y, 0.0)

        // (0, 0) and non-finite starts are no place to start from
        assertNull(Geodesy.computeProjection(0.0, 0.0, 1000.0, 45.0))
        assertNull(Geodesy.computeProjection(Double.NaN, 50.0, 1000.0, 45.0))
        assertNull(Geodesy.destination(0.000001, -0.000001, 1000.0, 45.0))

        // from the north pole only a north-south course has a meaning on the sphere
        assertNull(Geodesy.computeProjection(10.0, 90.0, 1000.0, 45.0, true))
        val south = Geodesy.computeProjection(10.0, 90.0, 6371000.0 * Math.PI / 180.0, 180.0, true)!!
        assertEquals(89.0, south.y, 1e-9)
    }

    @Test
    fun shortDistanceScalesDegreesAtTheMeanLatitude() {
        // on the WGS84 ellipsoid 1° of longitude is 111 319.5 m at the equator and 55 800.0 m at
        // 60°; 1° of latitude centred on 45° is 111 132.0 m (the series of the app's degree
        // lengths within a few metres of them)
        assertEquals(111319.5, Geodesy.distance(10.0, 0.0, 11.0, 0.0), 5.0)
        assertEquals(55800.0, Geodesy.distance(10.0, 60.0, 11.0, 60.0), 5.0)
        assertEquals(111132.0, Geodesy.distance(10.0, 44.5, 10.0, 45.5), 5.0)
        // both axes together: Pythagoras of the two
        val dx = Geodesy.distance(10.0, 45.0, 10.01, 45.0)
        val dy = Geodesy.distance(10.0, 44.995, 10.0, 45.005)
        assertEquals(Math.hypot(dx, dy), Geodesy.distance(10.0, 44.995, 10.01, 45.005), 0.01)
        // the southern hemisphere the same as the northern
        assertEquals(Geodesy.distance(10.0, 60.0, 11.0, 60.0), Geodesy.distance(10.0, -60.0, 11.0, -60.0), 1e-6)
    }
}
