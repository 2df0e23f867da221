package o

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The national grids of the coordinate panel (`CoordinateProjections.getProjection(code).format`,
 * as `GridPanel` writes a location; code 4 British National Grid, 5 Irish Grid): WGS84 shifted to
 * the grid's datum and projected (the expected metres are those of EPSG:27700 and EPSG:29902),
 * the 100 km square letters, a point outside a grid written as nothing, an Irish reference read
 * back by its parser.
 */
@RunWith(RobolectricTestRunner::class)
class NationalGridReferenceRulesTest {

    private fun format(code: Int, lon: Double, lat: Double) =
        CoordinateProjections.getProjection(code).format(lon, lat, false).toString()

    @Test
    fun britishReferenceNamesSquareLettersAndMetres() {
        // Elizabeth Tower, Westminster: 530268 m east, 179644 m north on the grid (EPSG:27700)
        val london = format(4, -0.124625, 51.500729)
        val m = Regex("([A-Z]{2}) (\\d{5}) (\\d{5})").matchEntire(london)
        assertTrue(london, m != null)
        assertEquals("TQ", m!!.groupValues[1])
        assertEquals(30268.0, m.groupValues[2].toDouble(), 3.0)
        assertEquals(79643.0, m.groupValues[3].toDouble(), 3.0)

        // Edinburgh, north of 500 km: the first letter of the next 500 km square, skipping I
        assertTrue(format(4, -3.2008, 55.9486), format(4, -3.2008, 55.9486).startsWith("NT 25"))
        // Isles of Scilly, west of 100 km east: square SV
        assertTrue(format(4, -6.30, 49.92), format(4, -6.30, 49.92).startsWith("SV "))
    }

    @Test
    fun pointOutsideTheGridIsWrittenAsNothing() {
        assertEquals("", format(4, 0.0, 0.0))
        // west of the British grid's false origin
        assertEquals("", format(4, -12.0, 50.0))
        // London lies east of the Irish grid's 500 km
        assertEquals("", format(5, -0.124625, 51.500729))
    }

    @Test
    fun irishReferenceReadsBackToThePoint() {
        val lon = -6.26031
        val lat = 53.34981
        val dublin = format(5, lon, lat)
        // 315 900 m east, 234 672 m north on the Irish Grid (EPSG:29902): square O
        assertEquals("O 15899 34672", dublin)

        val back = IrishGridConverter.parse(dublin)
        assertEquals(lon, back.x, 5e-4)
        assertEquals(lat, back.y, 5e-4)
    }
}
