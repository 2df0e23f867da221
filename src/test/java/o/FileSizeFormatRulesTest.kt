package o

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * How sizes of files and downloads are written (DisplayFormatter.formatSize): the input unit
 * (0 bytes, 1 kB, 2 MB) decides the steps (bytes as kB or MB; kB up to GB at 1024 x 1000 kB;
 * MB up to GB at 1024 MB), the precision the decimals (none given is two), an unknown size a
 * placeholder (or "0 MB" for MB) and an unknown input unit nothing.
 */
@RunWith(RobolectricTestRunner::class)
class FileSizeFormatRulesTest {

    private val high = DisplayFormatter.Precision.HIGH

    @Test
    fun bytesAreShownAsKilobytesOrMegabytes() {
        assertEquals("1.50 kB", DisplayFormatter.formatSize(1536.0, 0, high))
        assertEquals("2.00 MB", DisplayFormatter.formatSize(2_097_152.0, 0, high))
        // never in gigabytes
        assertEquals("3072.00 MB", DisplayFormatter.formatSize(3.0 * 1024 * 1024 * 1024, 0, high))
    }

    @Test
    fun kilobytesStepToMegabytesAndGigabytes() {
        assertEquals("1023.00 kB", DisplayFormatter.formatSize(1023.0, 1, high))
        assertEquals("1.00 MB", DisplayFormatter.formatSize(1024.0, 1, high))
        assertEquals("1.00 GB", DisplayFormatter.formatSize(1024.0 * 1000.0, 1, high))
    }

    @Test
    fun megabytesStepToGigabytes() {
        assertEquals("512.00 MB", DisplayFormatter.formatSize(512.0, 2, high))
        assertEquals("1.50 GB", DisplayFormatter.formatSize(1536.0, 2, high))
    }

    @Test
    fun precisionDecidesTheDecimals() {
        assertEquals("2 MB", DisplayFormatter.formatSize(2.2 * 1024, 1, DisplayFormatter.Precision.LOW))
        assertEquals("2.2 MB", DisplayFormatter.formatSize(2.2 * 1024, 1, DisplayFormatter.Precision.MEDIUM))
        assertEquals("2.20 MB", DisplayFormatter.formatSize(2.2 * 1024, 1, null))
    }

    @Test
    fun unknownSizesAndUnitsGivePlaceholders() {
        assertEquals("~ MB", DisplayFormatter.formatSize(-1.0, 0, high))
        assertEquals("~ MB", DisplayFormatter.formatSize(-1.0, 1, high))
        assertEquals("0 MB", DisplayFormatter.formatSize(-1.0, 2, high))
        assertEquals("0 MB", DisplayFormatter.formatSize(0.0, 2, high))
        assertEquals("", DisplayFormatter.formatSize(100.0, 7, high))
    }
}
