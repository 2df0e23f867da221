package o

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The area of a ring of points and the bounds of a geometry (`BoundsConverter`, as the selection's
 * area and the map's zoom-to take them): the area is measured on an equal-area plane of WGS 84, so
 * a degree square shrinks towards the poles and its winding doesn't matter, fewer than three
 * points having none; an array of x, y pairs becomes a ring closed by its first point; bounds are
 * the box of a geometry, none for a point.
 */
@RunWith(RobolectricTestRunner::class)
class EqualAreaAndBoundsRulesTest {

    private fun square(lon: Double, lat: Double, size: Double) = listOf(
        TrackPoint(lat, lon), TrackPoint(lat, lon + size),
        TrackPoint(lat + size, lon + size), TrackPoint(lat + size, lon))

    @Test
    fun aDegreeSquareHasItsEllipsoidalArea() {
        // area on the WGS 84 ellipsoid between two parallels, per degree of longitude:
        // b²/2 · Δλ · (q(φ2) − q(φ1)), q(φ) = sin φ/(1 − e² sin² φ) + 1/(2e) · ln((1 + e sin φ)/(1 − e sin φ))
        assertEquals(12308463894.0, BoundsConverter.computeArea(square(10.0, 0.0, 1.0)), 1e5)
        assertEquals(6123140879.0, BoundsConverter.computeArea(square(-75.0, 60.0, 1.0)), 1e5)
        // the same square south of the equator and wound the other way
        assertEquals(6123140879.0, BoundsConverter.computeArea(square(100.0, -61.0, 1.0).reversed()), 1e5)
    }

    @Test
    fun fewerThanThreePointsHaveNoArea() {
        assertEquals(0.0, BoundsConverter.computeArea(null), 0.0)
        assertEquals(0.0, BoundsConverter.computeArea(square(10.0, 0.0, 1.0).take(2)), 0.0)
        // three points: half of the square
        assertEquals(12308463894.0 / 2, BoundsConverter.computeArea(square(10.0, 0.0, 1.0).take(3)), 1e6)
    }

    @Test
    fun pairsBecomeARingClosedByItsFirstPointAndBoundsItsBox() {
        val ring = BoundsConverter.toGeometry(doubleArrayOf(14.0, 50.0, 16.0, 50.0, 15.0, 52.0, 99.0))!!
        val coords = ring.getWrapped().coordinates
        assertEquals(4, coords.size)
        assertEquals(14.0, coords[0].x, 0.0); assertEquals(50.0, coords[0].y, 0.0)
        assertEquals(15.0, coords[2].x, 0.0); assertEquals(52.0, coords[2].y, 0.0)
        assertEquals(coords[0].x, coords[3].x, 0.0); assertEquals(coords[0].y, coords[3].y, 0.0)

        val b = BoundsConverter.toBounds(ring)!!
        assertEquals(14.0, b.left, 1e-9)
        assertEquals(16.0, b.right, 1e-9)
        assertEquals(50.0, b.top, 1e-9)
        assertEquals(52.0, b.bottom, 1e-9)
    }

    @Test
    fun aRectangleBecomesItsFourCornersAndAPointHasNoBounds() {
        val g = BoundsConverter.toGeometry(BoundsHolder(2.0, 1.0, 10.0, 5.0))!!
        val b = BoundsConverter.toBounds(g)!!
        assertEquals(2.0, b.left, 1e-9); assertEquals(10.0, b.right, 1e-9)
        assertEquals(1.0, b.top, 1e-9); assertEquals(5.0, b.bottom, 1e-9)
        assertEquals(5, g.getWrapped().coordinates.size)

        val point = CoordinateConverter().createPoint(Coordinate(14.0, 50.0))
        assertNull(BoundsConverter.toBounds(point))
        assertNull(BoundsConverter.toGeometry("no geometry"))
    }
}
