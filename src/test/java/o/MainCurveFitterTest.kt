package o

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Map calibration points fit a viewport that maps a pixel to its map coordinates */
@RunWith(RobolectricTestRunner::class)
class MainCurveFitterTest {

    @Test
    fun calibrationPointsFitToTheirMapCoordinates() {
        // pixel (x, y) -> map (100 + 2x, 500 - 2y)
        val points = listOf(
                CalibrationPoint(0.0, 0.0, 100.0, 500.0),
                CalibrationPoint(10.0, 0.0, 120.0, 500.0),
                CalibrationPoint(0.0, 10.0, 100.0, 480.0),
                CalibrationPoint(10.0, 10.0, 120.0, 480.0))

        val viewport = CurveFitter.create(points, 10, 10)
        assertNotNull(viewport)

        // the viewport takes the pixel as (row, column)
        assertEquals(114.0, viewport!!.forwardX(3.0, 7.0), 1E-6)
        assertEquals(494.0, viewport!!.forwardY(3.0, 7.0), 1E-6)
    }
}
