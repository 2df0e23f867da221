package o

import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

/**
 * The digests the app compares files and texts by (md5(file) when a layer's file is copied to the
 * storage folder, sha1 of texts and bytes): lowercase hex of the standard digest with its leading
 * zeros kept, a file read over several buffers digesting like its bytes, and a missing file giving
 * no digest.
 */
class HashDigestRulesTest {

    private val made = ArrayList<File>()

    @After
    fun tearDown() {
        made.forEach { it.delete() }
    }

    private fun file(content: ByteArray) =
        File.createTempFile("digest", ".bin").also { made.add(it); it.writeBytes(content) }

    @Test
    fun sha1OfTextAndBytesIsTheStandardDigest() {
        // FIPS 180 example
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", sha1("abc"))
        // a digest starting with a zero byte half keeps it (40 digits)
        assertEquals("03afd5b0e302f313d2c4e2a2249566e1697f401a", sha1("y33".toByteArray()))
        // text is hashed as UTF-8
        assertEquals("f65901c6a63486d0cbf50210fb4879597e630386", sha1("Žluťoučký kůň"))
    }

    @Test
    fun md5OfAFileIsTheDigestOfItsBytes() {
        // RFC 1321 example
        assertEquals("900150983cd24fb0d6963f7d28e17f72", md5(file("abc".toByteArray())))
        // leading zero kept
        assertEquals("0e39f3f6373d84e769136923b2a7cef5", md5(file("x15".toByteArray())))
        // 20000 bytes, read over three 8 KiB buffers
        val big = ByteArray(20000) { (it % 251 + 1).toByte() }
        assertEquals("78c0556a47c52eec3d7ba494d80d4896", md5(file(big)))
    }

    @Test
    fun filesDifferingInOneByteHaveOtherDigests() {
        val a = ByteArray(9000) { 7 }
        val b = a.copyOf().also { it[8999] = 8 }
        assertNotEquals(md5(file(a)), md5(file(b)))
    }

    @Test
    fun aMissingFileHasNoDigest() {
        val missing = File(System.getProperty("java.io.tmpdir"), "no_such_digest_file.bin")
        missing.delete()
        assertEquals("", md5(missing))
    }
}
