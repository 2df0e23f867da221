package o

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
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

/**
 * Files copied and moved as the imports, exports and attachments do it (`FileUtils2.copyFile`,
 * `moveFile`, `copyDirectory`): a copy holds the same bytes and keeps the source's date, a copy
 * that doesn't match its source fails, a move never overwrites nor takes a folder or a missing
 * file, and a folder is copied with its sub-folders, empty ones too. (`copyFile` compared the
 * source's hash with itself, so a copy cut short passed as done; mended in `o/FileUtils2.kt`.)
 */
@RunWith(RobolectricTestRunner::class)
class FileCopyMoveRulesTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun aCopyHoldsTheSameBytesAndKeepsTheSourcesDate() {
        val bytes = ByteArray(70_000) { (it % 251).toByte() }
        val src = tmp.newFile("photo.jpg").apply { writeBytes(bytes) }
        val date = 1_600_000_000_000L
        src.setLastModified(date)
        val dst = File(tmp.root, "attachments/photo.jpg")

        FileUtils2.copyFile(src, dst)

        assertArrayEquals(bytes, dst.readBytes())
        assertEquals(date, dst.lastModified())
    }

    @Test
    fun aCopyCutShortFails() {
        // larger than the one part the copy writes before it is stopped
        val src = tmp.newFile("big.db").apply { writeBytes(ByteArray(600 * 1024) { it.toByte() }) }
        val dst = File(tmp.root, "copy.db")
        val stopAfterFirstPart = object : ReadListener() {
            override fun onProgress(size: Int, total: Long) {}
            override fun isCancelled(): Boolean = true
        }

        try {
            FileUtils2.copyFile(src, dst, true, stopAfterFirstPart)
            fail("a copy of ${dst.length()} of ${src.length()} bytes passed")
        } catch (e: IOException) {
            assertTrue(e.message, e.message!!.contains("hash"))
        }
    }

    @Test
    fun aMoveNeverOverwritesNorTakesAFolderOrAMissingFile() {
        val src = tmp.newFile("track.kml").apply { writeText("new") }
        val existing = tmp.newFile("export.kml").apply { writeText("old") }
        try {
            FileUtils2.moveFile(src, existing)
            fail("moved over an existing file")
        } catch (e: IOException) {
            // expected
        }
        assertEquals("new", src.readText())
        assertEquals("old", existing.readText())

        val folder = tmp.newFolder("folder")
        try {
            FileUtils2.moveFile(folder, File(tmp.root, "folder2"))
            fail("moved a folder")
        } catch (e: IOException) {
            assertFalse(e is FileNotFoundException)
        }
        assertTrue(folder.isDirectory)

        try {
            FileUtils2.moveFile(File(tmp.root, "missing.kml"), File(tmp.root, "target.kml"))
            fail("moved a missing file")
        } catch (e: FileNotFoundException) {
            // expected
        }
        assertFalse(File(tmp.root, "target.kml").exists())

        // a free name takes the file, which leaves its place
        val target = File(tmp.root, "out/track.kml")
        target.parentFile!!.mkdirs()
        FileUtils2.moveFile(src, target)
        assertFalse(src.exists())
        assertEquals("new", target.readText())
    }

    @Test
    fun aFolderIsCopiedWithItsSubFoldersEmptyOnesToo() {
        val src = tmp.newFolder("project")
        File(src, "config.lb").writeText("cfg")
        File(src, "att/photos").mkdirs()
        File(src, "att/photos/p1.jpg").writeText("p1")
        File(src, "att/empty").mkdirs()
        val target = File(tmp.root, "copy/project")

        FileUtils2.copyDirectory(src, target)

        assertEquals("cfg", File(target, "config.lb").readText())
        assertEquals("p1", File(target, "att/photos/p1.jpg").readText())
        assertTrue(File(target, "att/empty").isDirectory)
        // the source stays
        assertEquals("p1", File(src, "att/photos/p1.jpg").readText())
    }
}
