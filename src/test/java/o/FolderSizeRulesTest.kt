package o

import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The size of a folder as the map manager shows it for a map folder (`MapItemsGroupsFragment` and
 * `MapFileBase.getSize` on `FileUtils2.getSize`): the bytes of all files in it and its sub-folders,
 * nothing for folders themselves, so an empty folder measures 0. (`FileUtils2.FileStats` started
 * its total at -1, so every folder measured one byte less; mended in `o/FileUtils2.kt`.)
 */
@RunWith(RobolectricTestRunner::class)
class FolderSizeRulesTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun aFolderMeasuresTheBytesOfAllItsFilesAtAnyDepth() {
        val maps = tmp.newFolder("maps")
        File(maps, "a.map").writeBytes(ByteArray(100))
        File(maps, "tiles/12/2200").mkdirs()
        File(maps, "tiles/12/2200/1300.png").writeBytes(ByteArray(2000))
        File(maps, "tiles/12/2201.png").writeBytes(ByteArray(1))

        assertEquals(2101L, FileUtils2.getSize(maps))
        assertEquals(2101L, FileUtils2.getSize(maps.absolutePath))
        // a sub-folder measures its own files only
        assertEquals(2001L, FileUtils2.getSize(File(maps, "tiles")))
    }

    @Test
    fun foldersWithoutFilesMeasureNothing() {
        val empty = tmp.newFolder("empty")
        assertEquals(0L, FileUtils2.getSize(empty))

        File(empty, "a/b/c").mkdirs()
        File(empty, "a/b/empty.txt").createNewFile()
        assertEquals(0L, FileUtils2.getSize(empty))
    }

    @Test
    fun aFileMeasuresItsLength() {
        val file = tmp.newFile("one.mbtiles").apply { writeBytes(ByteArray(4096)) }
        assertEquals(4096L, FileUtils2.getSize(file))
    }
}
