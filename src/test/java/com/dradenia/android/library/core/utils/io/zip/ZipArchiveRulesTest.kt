package com.dradenia.android.library.core.utils.io.zip

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.OutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

/**
 * The rules of `UtilsZip` as the program's jobs call it: a folder packed for the project and KMZ
 * exports (`zip`), an archive unpacked by the project import and the layer import (`unzip` into a
 * folder), a voice archive installed over the old voice (`unzip` clearing the folder first), the
 * entries listed by the layer import (`getEntryNames`) and one file taken out of a downloaded
 * archive (`unpackEntry`, the HGT download).
 */
@RunWith(RobolectricTestRunner::class)
class ZipArchiveRulesTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private fun writeZip(file: File, vararg entries: Pair<String, String?>): File {
        ZipOutputStream(file.outputStream()).use { zos ->
            for ((name, text) in entries) {
                zos.putNextEntry(ZipEntry(name))
                if (text != null) zos.write(text.toByteArray())
                zos.closeEntry()
            }
        }
        return file
    }

    private fun entryNames(zip: File): Set<String> = ZipFile(zip).use { z -> z.entries().toList().map { it.name }.toSet() }

    @Test
    fun aFolderPacksUnderNamesRelativeToItAndUnpacksToTheSameBytes() {
        val dir = tmp.newFolder("project")
        File(dir, "config.lb").writeText("hello")
        val bytes = ByteArray(3000) { (it * 7).toByte() }
        File(dir, "sub/deeper").mkdirs()
        File(dir, "sub/deeper/data.db").writeBytes(bytes)
        val zip = File(tmp.root, "out.zip")

        UtilsZip.zip(dir, zip)

        // entries named from inside the folder, a folder's entry ending in "/"
        assertEquals(setOf("config.lb", "sub/", "sub/deeper/", "sub/deeper/data.db"), entryNames(zip))
        // the listing the layer import reads holds the files only
        assertEquals(setOf("config.lb", "sub/deeper/data.db"), UtilsZip.getEntryNames(zip).toSet())

        val dest = File(tmp.root, "back")
        UtilsZip.unzip(zip, dest)
        assertEquals("hello", File(dest, "config.lb").readText())
        assertArrayEquals(bytes, File(dest, "sub/deeper/data.db").readBytes())
    }

    @Test
    fun anEmptyMissingOrPlainFileFolderIsNotPackedAndWritesNoArchive() {
        val empty = tmp.newFolder("empty")
        val plain = tmp.newFile("plain.txt")
        for (source in listOf(empty, File(tmp.root, "missing"), plain)) {
            val zip = File(tmp.root, "x.zip")
            try {
                UtilsZip.zip(source, zip)
                fail("packed $source")
            } catch (e: UtilsZip.ZipException) {
                // expected
            }
            assertFalse("archive written for $source", zip.exists())
        }
    }

    @Test
    fun unzipRefusesEntriesLeadingOutOfTheFolderAndWritesNothingThere() {
        val dest = tmp.newFolder("dest")
        for (name in listOf("../evil.txt", "../dest2/evil.txt")) {
            val zip = writeZip(File(tmp.root, "bad.zip"), name to "bad")
            try {
                UtilsZip.unzip(zip, dest)
                fail("unpacked $name")
            } catch (e: UtilsZip.ZipException) {
                assertTrue(e.message, e.message!!.contains(name))
            }
            assertFalse(File(dest, name).canonicalFile.exists())
        }
        // the voice install's unzip tells the same as an empty result and writes nothing outside
        val zip = writeZip(File(tmp.root, "voice.zip"), "../evil2.txt" to "bad")
        assertTrue(UtilsZip.unzip(zip, File(dest, "voice"), true).isEmpty())
        assertFalse(File(dest, "evil2.txt").exists())
    }

    @Test
    fun unzipMakesTheFoldersOfNestedEntriesWithoutFolderEntries() {
        val zip = writeZip(File(tmp.root, "nested.zip"), "a/b/c.txt" to "deep", "top.txt" to "top")
        val dest = File(tmp.root, "dest")

        UtilsZip.unzip(zip, dest)

        assertEquals("deep", File(dest, "a/b/c.txt").readText())
        assertEquals("top", File(dest, "top.txt").readText())
    }

    @Test
    fun voiceInstallClearsTheOldVoiceAndListsTheFilesUnpacked() {
        val voiceDir = tmp.newFolder("voice")
        val old = File(voiceDir, "old.ogg").apply { writeText("old") }
        val zip = writeZip(File(tmp.root, "new.zip"), "sounds/" to null, "sounds/left.ogg" to "L", "config.xml" to "<c/>")

        val files = UtilsZip.unzip(zip, voiceDir, true)

        assertFalse(old.exists())
        assertEquals(setOf(File(voiceDir, "sounds/left.ogg").absolutePath, File(voiceDir, "config.xml").absolutePath),
                files.toSet())
        assertEquals("L", File(voiceDir, "sounds/left.ogg").readText())
    }

    @Test
    fun aFileThatIsNoArchiveUnzipsToNothingAndLeavesTheFolderAsItWas() {
        val voiceDir = tmp.newFolder("voice")
        val old = File(voiceDir, "old.ogg").apply { writeText("old") }
        val notZip = File(tmp.root, "voice.txt").apply { writeText("no archive here") }

        assertTrue(UtilsZip.unzip(notZip, voiceDir, true).isEmpty())
        assertTrue(UtilsZip.getEntryNames(notZip).isEmpty())
        assertEquals("old", old.readText())
    }

    @Test
    fun oneEntryIsFoundInAnyCaseAndAMissingOneWritesNothingButClosesTheOutput() {
        val zip = writeZip(File(tmp.root, "N49E016.hgt.zip"), "readme.txt" to "r", "n49e016.HGT" to "samples")
        val data = zip.readBytes()

        val out = ByteArrayOutputStream()
        assertTrue(UtilsZip.unpackEntry(ByteArrayInputStream(data), "N49E016.hgt", out, null))
        assertEquals("samples", out.toString())

        var closed = false
        val missingOut = object : OutputStream() {
            var written = 0
            override fun write(b: Int) { written++ }
            override fun close() { closed = true }
        }
        assertFalse(UtilsZip.unpackEntry(ByteArrayInputStream(data), "N50E016.hgt", missingOut, null))
        assertEquals(0, missingOut.written)
        assertTrue(closed)
    }
}
