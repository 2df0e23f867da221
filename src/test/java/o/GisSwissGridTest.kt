package o

import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The Swiss grid conversion puts the reference point of the national survey (8°43'49.79" E,
 * 46°02'38.87" N) at east 700 000 m, north 100 000 m, and converts it back to WGS84.
 */
class GisSwissGridTest {

    @Test
    fun referencePointGoesToGridAndBack() {
        val lon = 8.0 + 43.0 / 60.0 + 49.79 / 3600.0
        val lat = 46.0 + 2.0 / 60.0 + 38.87 / 3600.0

        val grid = SwissGridConverter.to(Geometry4.Point(lon, lat), false)
        assertEquals(100000.0, grid.x, 1.0)
        assertEquals(700000.0, grid.y, 1.0)

        val back = SwissGridConverter.toLatLon(grid)
        assertEquals(lon, back.x, 1e-4)
        assertEquals(lat, back.y, 1e-4)
    }
}
