package o

import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * How a recorded NMEA file is cut into sentences (`NmeaFileReader.readFixes`, as the GPS screen's
 * NMEA simulation replays it, over `NmeaReader`): a sentence counts only with its checksum (the
 * XOR of the characters between `$` and `*`, in either letter case), a sentence broken over lines
 * is joined, text before a sentence's `$` is dropped, and a GGA sentence without a fix gives no
 * position. The checksums below are computed by hand from NMEA 0183's rule.
 */
@RunWith(RobolectricTestRunner::class)
class NmeaSentenceFramingRulesTest {

    @get:Rule
    val tmp = TemporaryFolder()

    // NMEA 0183's own GGA example: 48°07.038' N, 11°31.000' E, 545.4 m
    private val munich = "\$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47"
    // 33°51.5' S, 151°12.75' E, 12 m
    private val sydney = "\$GPGGA,123520,3351.500,S,15112.750,E,1,07,1.1,12.0,M,22.1,M,,*68"

    private fun replay(vararg lines: String): List<Location2> {
        val file = File(tmp.root, "track.nmea")
        file.writeText(lines.joinToString("\n"))
        return NmeaFileReader(file).readFixes()
    }

    @Test
    fun onlySentencesWithTheirChecksumCount() {
        val fixes = replay(
            munich,
            // one character of the body changed: the checksum no longer fits
            "\$GPGGA,123520,3351.500,S,15112.750,E,1,07,1.1,13.0,M,22.1,M,,*68",
            // the checksum written in lower case is the same number
            "\$GPGGA,123522,4124.000,N,07300.600,W,2,09,0.8,20.5,M,-34.0,M,,*4b"
        )
        assertEquals(2, fixes.size)
        assertEquals(48.1173, fixes[0].latitude, 1e-4)
        assertEquals(11.516667, fixes[0].longitude, 1e-5)
        assertEquals(545.4, fixes[0].altitude, 1e-9)
        assertEquals(41.4, fixes[1].latitude, 1e-6)
        assertEquals(-73.01, fixes[1].longitude, 1e-6)
        assertEquals(2, fixes[1].fixQuality.toInt())
    }

    @Test
    fun sentenceBrokenOverLinesIsJoined() {
        // cut inside a field and again between the star and the second checksum digit
        val fixes = replay(
            munich.substring(0, 30),
            munich.substring(30, munich.length - 1),
            munich.substring(munich.length - 1),
            sydney
        )
        assertEquals(2, fixes.size)
        assertEquals(48.1173, fixes[0].latitude, 1e-4)
        assertEquals(-33.858333, fixes[1].latitude, 1e-5)
        assertEquals(151.2125, fixes[1].longitude, 1e-5)
    }

    @Test
    fun textBeforeTheDollarIsDropped() {
        // line noise, and a sentence cut short by a new one (the receiver lost sync)
        val fixes = replay(
            "noise" + sydney,
            "\$GPGGA,123519,4807.0",
            munich
        )
        assertEquals(2, fixes.size)
        assertEquals(-33.858333, fixes[0].latitude, 1e-5)
        assertEquals(48.1173, fixes[1].latitude, 1e-4)
        assertEquals(11.516667, fixes[1].longitude, 1e-5)
    }

    @Test
    fun sentenceWithoutFixGivesNoPosition() {
        val fixes = replay(
            "\$GPGGA,123521,4807.038,N,01131.000,E,0,00,,,M,,M,,*59",
            sydney
        )
        assertEquals(1, fixes.size)
        assertEquals(-33.858333, fixes[0].latitude, 1e-5)
    }
}
