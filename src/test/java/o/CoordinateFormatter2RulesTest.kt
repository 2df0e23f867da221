package o

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The coordinates editor's formatter (CoordinateFormatter2): minutes and seconds are carried into
 * the next degree or minute only when they round to 60, not when their digits merely hold "60".
 */
@RunWith(RobolectricTestRunner::class)
class CoordinateFormatter2RulesTest {

    @Test
    fun minutesAndSecondsCarryOnlyAtSixty() {
        val f = CoordinateFormatter2
        assertEquals("N 49° 36.600'", f.formatLatitude(49.61, 501))
        assertEquals("N 50° 00.000'", f.formatLatitude(49.999999, 501))
        assertEquals("N 49° 30' 36.0''", f.formatLatitude(49.51, 502))
        assertEquals("N 49° 31' 00.0''", f.formatLatitude(49.5 + 59.99 / 3600.0, 502))
    }
}
