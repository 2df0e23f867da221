package o

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.nio.charset.Charset

/**
 * The charset of a shapefile's attributes taken from the language driver byte of its dbf header
 * ([DbfReader.getCharset], used when the shapefile has no cpg file): Windows, DOS and ISO code
 * pages, and no charset for an unknown byte or a file that can't be read.
 */
@RunWith(RobolectricTestRunner::class)
class DbfCodePageTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun languageDriverByteNamesTheCodePage() {
        assertEquals(Charset.forName("windows-1250"), DbfReader.getCharset(dbf(0xC8).path))
        assertEquals(Charset.forName("windows-1252"), DbfReader.getCharset(dbf(0x03).path))
        assertEquals(Charset.forName("IBM852"), DbfReader.getCharset(dbf(0x64).path))
        assertEquals(Charsets.ISO_8859_1, DbfReader.getCharset(dbf(0x57).path))
    }

    @Test
    fun unknownByteOrUnreadableFileGivesNoCharset() {
        assertNull(DbfReader.getCharset(dbf(0x00).path))
        assertNull(DbfReader.getCharset(dbf(0xFF).path))
        // cut short before the language driver byte
        assertNull(DbfReader.getCharset(tmp.newFile("short.dbf").apply { writeBytes(ByteArray(20)) }.path))
        assertNull(DbfReader.getCharset(File(tmp.root, "missing.dbf").path))
    }

    /** A dbf header without fields whose language driver (byte 29) is [driver]. */
    private fun dbf(driver: Int): File {
        val header = ByteArray(34)
        header[0] = 3
        header[8] = 33
        header[29] = driver.toByte()
        header[32] = 0x0D
        header[33] = 0x1A
        return tmp.newFile().apply { writeBytes(header) }
    }
}
