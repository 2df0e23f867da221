package o

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The Maidenhead locator of the coordinate panel (`CoordinateProjections.getProjection(6)` writes
 * it, `MaidenheadCodec.parse` reads a typed one back as `GridPanel` does): fields of 20° × 10°
 * lettered from 180° W and 90° S, squares of 2° × 1° numbered, subsquares of 5' × 2.5' lettered,
 * then digits and letters again; a locator read back gives the centre of its cell.
 */
@RunWith(RobolectricTestRunner::class)
class MaidenheadLocatorRulesTest {

    private fun format(lon: Double, lat: Double) =
        CoordinateProjections.getProjection(6).format(lon, lat, false).toString()

    @Test
    fun locatorNamesFieldSquareAndSubsquare() {
        // Munich, 48.14666° N 11.60833° E: JN58td, the reference example of the locator system
        val munich = format(11.60833, 48.14666)
        assertEquals(10, munich.length)
        assertTrue(munich, munich.startsWith("JN58td"))
        // W1AW, Newington CT, 41.714775° N 72.727260° W: FN31pr
        assertTrue(format(-72.727260, 41.714775), format(-72.727260, 41.714775).startsWith("FN31pr"))
        // south and west of 0°: 179.5° and 89.5° from the origin, fields I I, squares 9 9,
        // subsquares 1.5 * 12 = 18 (s) and 0.5 * 24 = 12 (m)
        assertTrue(format(-0.5, -0.5), format(-0.5, -0.5).startsWith("II99sm"))
        // the grid's origin corner
        assertEquals("AA00aa00aa", format(-180.0, -90.0))
    }

    @Test
    fun locatorReadsBackToTheCentreOfItsCell() {
        // JO31: corner 6° E 51° N, cell 2° × 1°
        val square = MaidenheadCodec.parse("JO31")
        assertEquals(7.0, square.lon, 1e-9)
        assertEquals(51.5, square.lat, 1e-9)
        // FN31pr: corner -74 + 15/12 = -72.75°, 41 + 17/24°, cell 1/12° × 1/24°; typed in any case
        val sub = MaidenheadCodec.parse("fn31PR")
        assertEquals(-72.75 + 1.0 / 24.0, sub.lon, 1e-9)
        assertEquals(41.0 + 17.0 / 24.0 + 1.0 / 48.0, sub.lat, 1e-9)
        // JN58td12: corner 11.5833 + 1/120°, 48.125 + 2/240°, cell 1/120° × 1/240°
        val ext = MaidenheadCodec.parse("JN58td12")
        assertEquals(10.0 + 19.0 / 12.0 + 1.0 / 120.0 + 1.0 / 240.0, ext.lon, 1e-9)
        assertEquals(48.0 + 3.0 / 24.0 + 2.0 / 240.0 + 1.0 / 480.0, ext.lat, 1e-9)
    }

    @Test
    fun tenCharacterLocatorReadsBackWithinHalfItsCell() {
        // the last pair's cell is 1/2880° × 1/5760°
        for ((lon, lat) in listOf(11.60833 to 48.14666, -72.72726 to 41.714775, 151.2093 to -33.8688, -0.1276 to 51.5072)) {
            val back = MaidenheadCodec.parse(format(lon, lat))
            assertEquals(lon, back.lon, 1.0 / 5760.0 + 1e-9)
            assertEquals(lat, back.lat, 1.0 / 11520.0 + 1e-9)
        }
    }
}
