package o

import android.graphics.RectF
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The rules of the extent of points (BoundingBox) that a link's map view, an import's zoom-to and
 * the route and track painters rest on: a map box widens to hold each valid point and refuses a
 * point that is not a number; its corners, centre and diagonal follow from the points; a box of
 * one point gets a small size and a box is kept within ±90° and ±180°; a screen box (y down)
 * covers the rectangles and points given.
 */
@RunWith(RobolectricTestRunner::class)
class BoundingBoxExtentRulesTest {

    @Test
    fun mapBoxHoldsEveryValidPointAndRefusesInvalidOnes() {
        val box = BoundingBox(0)
        assertTrue(box.addPoint(14.0, 50.0))
        assertTrue(box.addPoint(15.0, 49.5))
        assertTrue(box.addPoint(13.5, 50.2))
        assertFalse(box.addPoint(Double.NaN, 51.0))
        assertFalse(box.addPoint(12.0, Double.POSITIVE_INFINITY))
        assertEquals(3, box.count())
        assertTrue(box.contains(14.5, 50.0))
        assertTrue(box.contains(13.5, 50.2))
        assertFalse(box.contains(16.0, 50.0))
        assertFalse(box.contains(14.0, 49.0))
        assertTrue(box.hasArea())

        val nw = box.northWest()
        assertEquals(50.2, nw.latitude, 1e-12)
        assertEquals(13.5, nw.longitude, 1e-12)
        val se = box.southEast()
        assertEquals(49.5, se.latitude, 1e-12)
        assertEquals(15.0, se.longitude, 1e-12)
        val c = box.center()
        assertEquals(49.85, c.latitude, 1e-12)
        assertEquals(14.25, c.longitude, 1e-12)
    }

    @Test
    fun boundsAndDiagonalFollowFromTheCorners() {
        val box = BoundingBox(0)
        box.addPoint(10.0, 40.0)
        box.addPoint(13.0, 44.0)
        // 3° wide and 4° tall
        assertEquals(5.0, box.getDiagonal(), 1e-12)
        val b = box.toBounds()
        assertEquals(10.0, b.left, 0.0)
        assertEquals(13.0, b.right, 0.0)
        assertEquals(40.0, Math.min(b.top, b.bottom), 0.0)
        assertEquals(44.0, Math.max(b.top, b.bottom), 0.0)

        val other = BoundingBox(0)
        other.addPoint(-5.0, 35.0)
        assertTrue(other.addRect(b))
        val sw = other.min()
        assertEquals(35.0, sw.latitude, 0.0)
        assertEquals(-5.0, sw.longitude, 0.0)
        assertEquals(13.0, other.southEast().longitude, 0.0)
        assertEquals(44.0, other.northWest().latitude, 0.0)
        // an empty rectangle adds nothing
        assertFalse(other.addRect(BoundsHolder(1.0, 1.0, 1.0, 2.0)))
    }

    @Test
    fun onePointGetsASmallSizeAndTheBoxStaysOnTheGlobe() {
        val one = BoundingBox(0)
        one.addPoint(14.0, 50.0)
        assertFalse(one.hasArea())
        assertTrue(one.hasCenter())
        val b = one.toBounds()
        assertEquals(14.0 - 1e-5, b.left, 1e-12)
        assertEquals(14.0 + 1e-5, b.right, 1e-12)
        assertEquals(2e-5, Math.abs(b.bottom - b.top), 1e-12)

        val corner = BoundingBox(0)
        corner.addPoint(180.0, 90.0)
        val nw = corner.northWest()
        // widened by 1e-5, then limited to the globe
        assertEquals(90.0, nw.latitude, 0.0)
        assertEquals(180.0 - 1e-5, nw.longitude, 1e-12)
        assertEquals(180.0, corner.southEast().longitude, 0.0)
        assertEquals(90.0 - 1e-5, corner.southEast().latitude, 1e-12)
    }

    @Test
    fun screenBoxCoversRectanglesAndPoints() {
        val box = BoundingBox(1)
        assertNull(box.toScreenRect())
        box.include(RectF(10f, 20f, 30f, 40f))
        box.include(5f, 50f)
        box.include(null as RectF?)
        assertEquals(RectF(5f, 20f, 30f, 50f), box.toScreenRect())
        box.init()
        assertNull(box.toScreenRect())
        assertEquals(0, box.count())
    }
}
