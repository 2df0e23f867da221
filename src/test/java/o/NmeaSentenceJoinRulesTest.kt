package o

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The system's NMEA sentences joined to a fix (`NmeaParser`, as `GpsTrackerBase` feeds it):
 * a GSA sentence gives the fix its DOP values and used satellites, a GST sentence its accuracy;
 * the GSA fields (`WideRecordParser`) are read with and without NMEA 4.11's system ID.
 */
@RunWith(RobolectricTestRunner::class)
class NmeaSentenceJoinRulesTest {

    /** A complete sentence: body between '$' and '*' XORed, two hex digits (NMEA 0183). */
    private fun sentence(body: String): String {
        var x = 0
        for (c in body) x = x xor c.code
        return "$" + body + "*" + String.format("%02X", x)
    }

    private fun fields(body: String) = ("$" + body).split(",").toTypedArray()

    @Test
    fun gsaSentenceGivesTheFixItsDopAndUsedSatellites() {
        val parser = NmeaParser()
        parser.read(sentence("GPGSA,A,3,04,05,,09,12,,,24,,,,,2.5,1.3,2.1"))
        val fix = TrackPoint()
        parser.process(fix)

        assertEquals(2.5f, fix.dop, 1e-6f)
        assertEquals(1.3f, fix.dopH, 1e-6f)
        assertEquals(2.1f, fix.dopV, 1e-6f)
        // five ids given, the empty fields are no satellites
        assertEquals(5, fix.satellites.toInt())
    }

    @Test
    fun gstSentenceGivesTheFixItsAccuracy() {
        val parser = NmeaParser()
        // deviations of latitude 3 m, longitude 4 m, altitude 6 m
        parser.read(sentence("GPGST,172814.0,0.006,0.023,0.020,273.6,3.0,4.0,6.0"))
        val fix = TrackPoint()
        parser.process(fix)

        assertEquals(5.0f, fix.accuracy, 1e-5f)
        assertEquals(6.0f, fix.altitudeAccuracy, 1e-5f)
    }

    @Test
    fun sentenceWithAWrongChecksumOrSplitIsHandledAsNmeaSays() {
        val parser = NmeaParser()
        val good = sentence("GPGSA,A,3,04,05,,,,,,,,,,,3.5,2.5,1.5")
        // a wrong checksum is dropped
        parser.read(good.dropLast(2) + (if (good.endsWith("00")) "01" else "00"))
        val none = TrackPoint()
        parser.process(none)
        assertEquals(0f, none.dop, 0f)

        // a sentence split over two reads is joined
        parser.read(good.substring(0, 20))
        parser.read(good.substring(20))
        val fix = TrackPoint()
        parser.process(fix)
        assertEquals(3.5f, fix.dop, 1e-6f)
        assertEquals(2, fix.satellites.toInt())
    }

    @Test
    fun gsaFieldsWithSystemIdKeepTheirPlaces() {
        val parser = WideRecordParser()
        // NMEA 4.11: a system ID (1 GPS) after VDOP
        val gps = parser.parse(fields("GNGSA,A,3,04,05,09,,,,,,,,,,1.83,1.09,1.47,1"))!!
        assertEquals(listOf(4, 5, 9), gps.satellites().toIntArray().toList())
        assertEquals(1.83f, gps.pdop(), 1e-6f)
        assertEquals(1.09f, gps.hdop(), 1e-6f)
        assertEquals(1.47f, gps.vdop(), 1e-6f)

        // a further system's sentence of the same fix adds its satellites to the first's
        val glonass = parser.parse(fields("GNGSA,A,3,71,73,,,,,,,,,,,1.83,1.09,1.47,2"))!!
        assertEquals(listOf(4, 5, 9, 71, 73), glonass.satellites().toIntArray().toList())

        // the next fix's first system starts over
        val next = parser.parse(fields("GNGSA,A,3,12,,,,,,,,,,,,2.0,1.0,1.7,1"))!!
        assertEquals(listOf(12), next.satellites().toIntArray().toList())
    }

    @Test
    fun gsaOfTooFewFieldsOrAnUnknownTalkerIsNoMessage() {
        val parser = WideRecordParser()
        assertNull(parser.parse(fields("GPGSA,A,3,04,05,1.8,1.0")))
        assertNull(parser.parse(fields("XXGSA,A,3,04,05,09,12,,,24,,,,,2.5,1.3,2.1")))
    }
}
