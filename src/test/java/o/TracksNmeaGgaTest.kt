package o

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A GGA fix from an external GPS receiver is parsed and written back as an NMEA sentence. */
@RunWith(RobolectricTestRunner::class)
class TracksNmeaGgaTest {

    @Test
    fun ggaFixIsParsedAndWrittenBack() {
        val sentence = "\$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,"
        val fields = (sentence + ",0").split(",").toTypedArray()

        val fix = GgaSentenceParser().parse(fields)

        assertNotNull(fix)
        assertEquals(48.1173, fix!!.latitude, 1e-4)
        assertEquals(11.5166, fix.longitude, 1e-4)
        assertEquals(1, fix.gpsQuality)
        assertEquals(545.4, fix.altitude, 1e-9)
        assertEquals(46.9f, fix.geoidOffset, 1e-6f)

        val written = fix.toSentence()
        assertTrue(written, written.startsWith("\$GPGGA,123519,4807.0380,N,01131.0000,E,1,8,"))
        val body = written.substringBefore('*')
        assertEquals(CoordinateFormatter.hexChecksum(body), written.substringAfter('*'))
        assertEquals(null, GgaSentenceParser().parse(arrayOf("\$GPGGA", "1")))
    }

    @Test
    fun ggaFixKeepsItsTimeAndDifferentialAge() {
        val fields = "\$GPGGA,123519.00,4807.038,N,01131.000,E,2,08,0.9,545.4,M,46.9,M,3,0136".split(",").toTypedArray()

        val written = GgaSentenceParser().parse(fields)!!.toSentence()

        assertTrue(written, written.startsWith("\$GPGGA,123519,"))
        assertTrue(written, written.substringBefore('*').endsWith(",M,3,136"))
    }
}
