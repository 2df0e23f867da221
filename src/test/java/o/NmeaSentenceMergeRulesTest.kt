package o

import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * When an NMEA location is emitted, the buffered GGA, GSA and GST sentences fill in its fix
 * quality, satellites in use, dilutions of precision and accuracies; invalid values leave the
 * location's own values.
 */
class NmeaSentenceMergeRulesTest {

    private fun gga(quality: Int) = NmeaMessageGGA(0L, 14.0, 50.0, quality, 7, 1.2f, 300.0, 45.0f, 0L, 0)

    private fun gsa(system: SnrTracker.SatelliteSystem, prns: IntArray, pdop: Float, hdop: Float, vdop: Float) =
        NmeaMessageGSA(system, true, 3, ColorList(prns), pdop, hdop, vdop)

    private fun gst(lat: Float, lon: Float, alt: Float) = NmeaMessageGST(0L, 1f, 0f, 0f, 0f, lat, lon, alt)

    @Test
    fun gstDeviationsCombineIntoHorizontalAccuracy() {
        val buffer = SentenceBuffer()
        buffer.add(gst(3f, 4f, 7.5f))
        val loc = Location2()
        buffer.drainTo(loc)
        // sqrt(3^2 + 4^2) = 5; the altitude deviation goes to the altitude accuracy alone.
        assertEquals(5f, loc.accuracy, 1e-6f)
        assertEquals(7.5f, loc.altitudeAccuracy, 0f)
    }

    @Test
    fun gstWithoutOneDeviationLeavesTheAccuracy() {
        val buffer = SentenceBuffer()
        buffer.add(gst(Float.NaN, 4f, 2f))
        val loc = Location2().apply { accuracy = 9f }
        buffer.drainTo(loc)
        assertEquals(9f, loc.accuracy, 0f)
        assertEquals(2f, loc.altitudeAccuracy, 0f)
    }

    @Test
    fun satellitesOfEachSystemsGsaAddUpAndDopsComeFromTheLast() {
        val buffer = SentenceBuffer()
        buffer.add(gga(2))
        buffer.add(gsa(SnrTracker.SatelliteSystem.NAVSTAR, intArrayOf(2, 5, 7, 9, 13, 20, 29, 30), 1.8f, 1.0f, 1.5f))
        buffer.add(gsa(SnrTracker.SatelliteSystem.GLONASS, intArrayOf(65, 66, 71, 72, 80), 1.6f, 0.9f, 1.3f))
        val loc = Location2()
        buffer.drainTo(loc)
        assertEquals(2.toShort(), loc.fixQuality)
        assertEquals(13.toShort(), loc.satellites)
        assertEquals(1.6f, loc.dop, 0f)
        assertEquals(0.9f, loc.dopH, 0f)
        assertEquals(1.3f, loc.dopV, 0f)
    }

    @Test
    fun gsaWithoutSatellitesOrDopsLeavesThoseValues() {
        val buffer = SentenceBuffer()
        buffer.add(gsa(SnrTracker.SatelliteSystem.NAVSTAR, IntArray(0), Float.NaN, 2.5f, Float.NaN))
        val loc = Location2().apply { satellites = 6; dop = 3f; dopV = 4f }
        buffer.drainTo(loc)
        assertEquals(6.toShort(), loc.satellites)
        assertEquals(3f, loc.dop, 0f)
        assertEquals(2.5f, loc.dopH, 0f)
        assertEquals(4f, loc.dopV, 0f)
    }
}
