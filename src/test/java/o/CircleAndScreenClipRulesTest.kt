package o

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The circles drawn around a point and the clipping of long lines to the screen that the map's
 * painters rest on (`JtsGeometryUtils.circlePoints` as `GeometryUtils` makes a circle,
 * `JtsGeometryUtils.clipLine` as `MapItemLayer.drawLine` clips a line to the screen's bounds): a
 * circle has one point a metre of radius, at least 100 and at most the limit, each at the radius
 * on the ellipsoid, closed by its first point; a clipped line keeps its direction, a line within
 * the bounds is left whole and one outside them is told so.
 */
@RunWith(RobolectricTestRunner::class)
class CircleAndScreenClipRulesTest {

    @Test
    fun aCircleHasAPointAMetreOfRadiusBetween100AndTheLimit() {
        val centre = org.locationtech.jts.geom.Coordinate(14.0, 50.0)
        // a small radius takes 100 points, closed by the first again
        val small = JtsGeometryUtils.circlePoints(centre, 50.0)
        assertEquals(101, small.size)
        assertEquals(small[0].x, small[100].x, 0.0)
        assertEquals(small[0].y, small[100].y, 0.0)
        // 250 m: 250 points; the limit caps them; an open circle has no closing point
        assertEquals(251, JtsGeometryUtils.circlePoints(centre, 250.0).size)
        assertEquals(101, JtsGeometryUtils.circlePoints(centre, 250.0, 100).size)
        assertEquals(250, JtsGeometryUtils.circlePoints(centre, 250.0, closeCircle = false).size)
    }

    @Test
    fun eachCirclePointLiesAtTheRadiusStartingNorthAndTurningEast() {
        val centre = org.locationtech.jts.geom.Coordinate(14.0, 50.0)
        val pts = JtsGeometryUtils.circlePoints(centre, 1000.0, 100)
        for (i in 0 until 100) {
            val d = FloatArray(1)
            android.location.Location.distanceBetween(50.0, 14.0, pts[i].y, pts[i].x, d)
            assertEquals("point $i", 1000.0, d[0].toDouble(), 0.05)
        }
        // the first point due north, the 25th of 100 due east (90°)
        assertEquals(14.0, pts[0].x, 1e-9)
        assertEquals(50.0 + 1000.0 / 111229.0, pts[0].y, 1e-4)
        assertEquals(50.0, pts[25].y, 1e-4)
        assertEquals(14.0 + 1000.0 / 71696.0, pts[25].x, 1e-4)
    }

    private fun screen(w: Double, h: Double): Geometry = CoordinateConverter().createPolygon(
        arrayOf(Coordinate(0.0, 0.0), Coordinate(w, 0.0), Coordinate(w, h),
            Coordinate(0.0, h), Coordinate(0.0, 0.0)), arrayOf())

    @Test
    fun aLineIsClippedToTheScreenKeepingItsDirection() {
        val s = screen(1000.0, 2000.0)
        // from within to beyond the right edge
        var r = JtsGeometryUtils.clipLine(500.0, 1000.0, 10500.0, 1000.0, s)
        assertEquals(JtsGeometryUtils.Position.CLIPPED, r.position)
        assertEquals(500.0, r.x1, 1e-9); assertEquals(1000.0, r.y1, 1e-9)
        assertEquals(1000.0, r.x2, 1e-9); assertEquals(1000.0, r.y2, 1e-9)
        // from beyond the left edge inwards: the start moves to the edge, the end stays
        r = JtsGeometryUtils.clipLine(-9000.0, 500.0, 500.0, 500.0, s)
        assertEquals(JtsGeometryUtils.Position.CLIPPED, r.position)
        assertEquals(0.0, r.x1, 1e-9); assertEquals(500.0, r.y1, 1e-9)
        assertEquals(500.0, r.x2, 1e-9); assertEquals(500.0, r.y2, 1e-9)
        // through the screen from bottom to top on a slant: both ends on the edges
        // x falls 0.1 a unit of y: 560 at the bottom edge (y 2000), 360 at the top (y 0)
        r = JtsGeometryUtils.clipLine(600.0, 2400.0, 200.0, -1600.0, s)
        assertEquals(JtsGeometryUtils.Position.CLIPPED, r.position)
        assertEquals(560.0, r.x1, 1e-9); assertEquals(2000.0, r.y1, 1e-9)
        assertEquals(360.0, r.x2, 1e-9); assertEquals(0.0, r.y2, 1e-9)
    }

    @Test
    fun aLineWithinIsKeptAndOneOutsideIsToldSo() {
        val s = screen(1000.0, 2000.0)
        val inside = JtsGeometryUtils.clipLine(100.0, 200.0, 900.0, 1800.0, s)
        assertEquals(JtsGeometryUtils.Position.LIES_INSIDE, inside.position)
        assertEquals(100.0, inside.x1, 0.0); assertEquals(1800.0, inside.y2, 0.0)
        val outside = JtsGeometryUtils.clipLine(-500.0, -10.0, 5000.0, -10.0, s)
        assertEquals(JtsGeometryUtils.Position.LIES_OUTSIDE, outside.position)
    }

    @Test
    fun aLongLineOnTheViewIsDrawnClippedToTheView() {
        val map = MapContent.instance
        map.setViewSize(400, 600)
        assertEquals(true, MapItemLayer.beforeDraw(map, map.transform()))
        val drawn = ArrayList<List<Float>>()
        val canvas = object : android.graphics.Canvas() {
            override fun drawLine(x1: Float, y1: Float, x2: Float, y2: Float, paint: android.graphics.Paint) {
                drawn.add(listOf(x1, y1, x2, y2))
            }
        }
        // a line in view pixels from the middle far past the bottom: drawn up to the bottom edge
        val w = map.camera().getWidth().toFloat()
        val h = map.camera().getHeight().toFloat()
        MapItemLayer.drawLine(canvas, w / 2, h / 2, w / 2, h * 50, android.graphics.Paint())
        assertEquals(listOf(listOf(w / 2, h / 2, w / 2, h)), drawn)
    }
}
