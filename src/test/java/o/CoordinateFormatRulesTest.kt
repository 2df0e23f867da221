package o

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The rules by which a point's coordinates are written and read (CoordinateFormatter): the
 * hemisphere letter and its sign, degrees padded to two (latitude) and three (longitude) digits,
 * minutes and seconds carried into the next degree only when they round to 60, the NMEA
 * degrees-minutes form and its zero (no fix) value, and a typed pair read only within range.
 */
@RunWith(RobolectricTestRunner::class)
class CoordinateFormatRulesTest {

    private val deg = CoordinateFormatter2

    @Test
    fun hemisphereLetterAndPadding() {
        assertEquals("N 49.50000°", deg.formatLatitude(49.5, 500))
        assertEquals("S 12.50000°", deg.formatLatitude(-12.5, 500))
        assertEquals("E 016.25000°", deg.formatLongitude(16.25, 500))
        assertEquals("W 070.25000°", deg.formatLongitude(-70.25, 500))
        // the signed form has no letter
        assertEquals("-12.50000", deg.formatLatitude(-12.5, 503))
    }

    @Test
    fun minutesAndSecondsCarryOnlyAtSixty() {
        assertEquals("N 49° 30.000'", deg.formatLatitude(49.5, 501))
        // 36.6 minutes stay in degree 49
        assertEquals("N 49° 36.600'", deg.formatLatitude(49.61, 501))
        assertEquals("N 49° 06.060'", deg.formatLatitude(49.101, 501))
        // 59.99994 minutes round to 60: the next degree
        assertEquals("N 50° 00.000'", deg.formatLatitude(49.999999, 501))

        assertEquals("N 49° 30' 00.0''", deg.formatLatitude(49.5, 502))
        assertEquals("N 49° 30' 36.0''", deg.formatLatitude(49.51, 502))
        // 59.99 seconds round to 60: the next minute
        assertEquals("N 49° 31' 00.0''", deg.formatLatitude(49.5 + 59.99 / 3600.0, 502))
    }

    @Test
    fun nmeaDegreesMinutes() {
        assertEquals(49.274167, CoordinateFormatter.parseLatitude("4916.45", "N"), 1e-6)
        assertEquals(-49.274167, CoordinateFormatter.parseLatitude("4916.45", "S"), 1e-6)
        assertEquals(-123.185333, CoordinateFormatter.parseLongitude("12311.12", "W"), 1e-6)
        assertEquals(7.5, CoordinateFormatter.parseLongitude("730.00", "E"), 1e-9)
        // zero degrees and minutes: no fix
        assertTrue(CoordinateFormatter.parseLatitude("0000.0000", "N").isNaN())
        assertTrue(CoordinateFormatter.parseLongitude("00000.0000", "E").isNaN())

        assertEquals("4930.0000", CoordinateFormatter.formatLatitude(49.5))
        assertEquals("0730.0000", CoordinateFormatter.formatLatitude(-7.5))
        assertEquals("01215.0000", CoordinateFormatter.formatLongitude(12.25))
        assertEquals("12311.1200", CoordinateFormatter.formatLongitude(123.18533334))
    }

    @Test
    fun typedPairReadOnlyInRange() {
        val p = CoordinateFormatter.parse("50.1, 14.4")!!
        assertEquals(50.1, p.latitude, 1e-9)
        assertEquals(14.4, p.longitude, 1e-9)
        val q = CoordinateFormatter.parse("-33.9 -70.65")!!
        assertEquals(-33.9, q.latitude, 1e-9)
        assertEquals(-70.65, q.longitude, 1e-9)
        assertNull(CoordinateFormatter.parse("95.0, 14.0"))
        assertNull(CoordinateFormatter.parse("50.0, 190.0"))
        assertNull(CoordinateFormatter.parse("Prague"))
    }
}
