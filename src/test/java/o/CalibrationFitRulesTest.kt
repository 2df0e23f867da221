package o

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The rules of an offline map's calibration (Calibration with CurveFitter and MapViewport): the
 * fit maps each calibration pixel to its coordinates and back; a calibration of two opposite
 * corners is completed with the other two; the stored calibration reads back with lon and lat in
 * their places; tiles are counted by rounding up and only tiles on the map count when the map has
 * data; a scaled copy keeps the resolution unless the scale is kept; a calibration without size,
 * points or projection is refused.
 */
@RunWith(RobolectricTestRunner::class)
class CalibrationFitRulesTest {

    private fun calibration(vararg points: CalibrationPoint, proj4: String = CrsHelper.WGS84): Calibration {
        val c = Calibration()
        c.name = "sheet"
        c.proj4 = proj4
        c.usesProjection = false
        c.xMax = 1000
        c.yMax = 800
        c.xStepValue = 256f
        c.yStepValue = 256f
        // a zoom level given, so no level search runs
        c.bestIndex = 12
        points.forEach { c.addPoint(it) }
        return c
    }

    private val corners = arrayOf(
            CalibrationPoint(0.0, 0.0, 14.0, 50.0),
            CalibrationPoint(1000.0, 0.0, 15.0, 50.0),
            CalibrationPoint(0.0, 800.0, 14.0, 49.2),
            CalibrationPoint(1000.0, 800.0, 15.0, 49.2))

    private fun assertPoint(lon: Double, lat: Double, p: Geometry2.Point) {
        assertEquals(lon, p.x, 1e-9)
        assertEquals(lat, p.y, 1e-9)
    }

    @Test
    fun fitMapsPixelsToCoordinatesAndBack() {
        val c = calibration(*corners)
        assertTrue(c.confirmLoad())
        assertTrue(c.isReady())
        val v = c.transformParams()
        assertPoint(14.0, 50.0, v.point(1))
        assertPoint(15.0, 50.0, v.point(2))
        assertPoint(14.0, 49.2, v.point(3))
        assertPoint(15.0, 49.2, v.point(4))
        assertPoint(14.5, 49.6, v.point(5))
        // a coordinate back to its pixel: a quarter across, three quarters down
        assertEquals(250.0, v.mapX(14.25, 49.4), 1e-6)
        assertEquals(600.0, v.mapY(14.25, 49.4), 1e-6)
        // 1000 px per degree on both axes
        assertEquals(1000.0, c.factor, 1e-6)
    }

    @Test
    fun twoOppositeCornersAreCompletedWithTheOtherTwo() {
        val c = calibration(corners[0], corners[3])
        assertTrue(c.confirmLoad())
        val v = c.transformParams()
        assertPoint(15.0, 50.0, v.point(2))
        assertPoint(14.0, 49.2, v.point(3))
        assertPoint(14.5, 49.6, v.point(5))
    }

    @Test
    fun storedCalibrationReadsBackWithLonAndLatInPlace() {
        // three points of unequal lon and lat, so a swap would show
        val c = calibration(corners[0], corners[1], corners[2])
        c.usesProjection = false
        val read = Calibration()
        read.deserialize(c.getAsBytes())
        assertEquals("sheet", read.name)
        assertEquals(CrsHelper.WGS84, read.proj4)
        assertEquals(12, read.bestIndex)
        assertEquals(1000L, read.xMax)
        assertEquals(800L, read.yMax)
        assertEquals(256f, read.tileWidth(), 0f)
        assertFalse(read.usesProjection)
        // reading loads the fit
        assertTrue(read.isReady())
        assertPoint(15.0, 49.2, read.transformParams().point(4))
    }

    @Test
    fun tilesAreCountedRoundingUpAndCheckedOnlyWithData() {
        val c = calibration(*corners)
        // 1000 / 256 = 3.9: four columns; 800 / 256 = 3.1: four rows
        assertEquals(4, c.xCount)
        assertEquals(4, c.yCount)
        val exact = calibration(*corners)
        exact.yMax = 768
        assertEquals(3, exact.yCount)
        assertTrue(exact.isInBounds(3, 2))
        assertFalse(exact.isInBounds(4, 0))
        assertFalse(exact.isInBounds(0, 3))
        assertFalse(exact.isInBounds(-1, 0))
        exact.setHasData(false)
        assertTrue(exact.isInBounds(10, 10))
    }

    @Test
    fun scaledCopyKeepsResolutionUnlessTheScaleIsKept() {
        val c = calibration(*corners)
        assertTrue(c.confirmLoad())
        val half = c.scaled(0.5f)
        assertEquals(500L, half.xMax)
        assertEquals(400L, half.yMax)
        assertEquals(128f, half.tileWidth(), 0f)
        assertEquals(0.5, half.scale(), 0.0)
        // same place at each corner, half the pixels
        assertPoint(15.0, 49.2, half.transformParams().point(4))
        assertEquals(500.0, half.factor, 1e-6)
        assertTrue(half.isSameResolution(c))
        val kept = c.scaledKeepingScale(0.5f)
        assertEquals(1.0, kept.scale(), 0.0)
        assertFalse(kept.isSameResolution(c))
        assertFalse(c.isSameResolution(null))
    }

    @Test
    fun calibrationWithoutSizePointsOrProjectionIsRefused() {
        val noSize = calibration(*corners)
        noSize.xMax = 0
        assertFalse(noSize.confirmLoad())
        assertFalse(noSize.isReady())
        assertFalse(calibration(corners[0]).confirmLoad())
        val noProj = calibration(*corners, proj4 = "")
        assertFalse(noProj.confirmLoad())
        assertFalse(noProj.isReady())
        // an unset tile size (Float.MAX_VALUE) is not ready either
        val ready = calibration(*corners)
        assertTrue(ready.confirmLoad())
        ready.xStepValue = Float.MAX_VALUE
        assertFalse(ready.isReady())
    }
}
