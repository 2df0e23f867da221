package o

import android.content.Intent
import app.AppInitializer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Which folders and files the map files dialog takes as places of offline maps: the paths picked
 * in the file browser, as the dialog hands them on (MapFolderManager.processResult). A folder in
 * the app's own folders, one too near the file system's root, one added before and a file that is
 * no map are refused with their message, and nothing is stored; a missing path is refused silently.
 */
@RunWith(RobolectricTestRunner::class)
class MapFolderRulesTest {

    // outside the app's root folder, three levels deep
    private val outside = File(System.getProperty("java.io.tmpdir"), "map-folder-rules-" + System.nanoTime())

    private fun picked(vararg files: File) =
        Intent().putExtra("itemsData", files.map { it.absolutePath }.toTypedArray())

    private fun toast(): String? {
        ShadowLooper.idleMainLooper()
        return ShadowToast.getTextOfLatestToast()?.toString()
    }

    private fun dirs() = MapFolderManager.getMapDirs().map { it.absolutePath }

    private fun files() = MapFolderManager.getMapFiles().map { it.absolutePath }

    private fun string(id: Int, vararg args: Any) = RuntimeEnvironment.getApplication().getString(id, *args)

    @Test
    fun folderOfTheAppRefused() {
        val inMaps = File(ConfigPaths.getPath("KEY_S_DEFAULT_FOLDER_MAPS_PERSONAL_2"), "Alps").apply { mkdirs() }
        try {
            assertFalse(MapFolderManager.processResult(picked(inMaps)))
            assertEquals(string(com.dradenia.locus.core.R.string.path_already_in_use), toast())
            // the app's root itself, too
            ShadowToast.reset()
            assertFalse(MapFolderManager.processResult(picked(File(AppPaths.ROOT_DIR))))
            assertEquals(string(com.dradenia.locus.core.R.string.path_already_in_use), toast())
            assertEquals(emptyList<String>(), dirs())
        } finally {
            inMaps.deleteRecursively()
        }
    }

    @Test
    fun rootChosenInFileManagerRefused() {
        // the file manager moves the root out of the app's folders: the new root is the app's, too
        val root = File(outside, "Locus")
        val old = AppInfo.rootDir
        // the app's start (AppPaths.init) has looked for its root before the user picks one
        repeat(1000) { if (AppInitializer.current?.isSecondaryFinishedOk != true) { ShadowLooper.idleMainLooper(); Thread.sleep(10) } }
        try {
            assertTrue(RootDirs.setRootDir(root))
            assertFalse(MapFolderManager.processResult(picked(root)))
            assertEquals(string(com.dradenia.locus.core.R.string.path_already_in_use), toast())
            assertEquals(emptyList<String>(), dirs())
        } finally {
            AppInfo.rootDir = old
        }
    }

    @Test
    fun folderNearRootRefused() {
        // one level deep: never a maps folder
        val top = File("/tmp")
        assertFalse(MapFolderManager.processResult(picked(top)))
        assertEquals(string(com.dradenia.locus.core.R.string.problem_with_X, top), toast())
        // two levels deep, outside the storage's roots
        outside.mkdirs()
        ShadowToast.reset()
        assertFalse(MapFolderManager.processResult(picked(outside)))
        assertEquals(string(com.dradenia.locus.core.R.string.problem_with_X, outside), toast())
        assertEquals(emptyList<String>(), dirs())
    }

    @Test
    fun folderAddedOnce() {
        val maps = File(outside, "maps").apply { mkdirs() }
        assertTrue(MapFolderManager.processResult(picked(maps)))
        assertEquals(listOf(maps.absolutePath), dirs())

        // picked again: refused by name, the list as it was
        ShadowToast.reset()
        assertFalse(MapFolderManager.processResult(picked(maps)))
        assertEquals(string(com.dradenia.locus.core.R.string.item_X_already_exist, "maps"), toast())
        assertEquals(listOf(maps.absolutePath), dirs())
    }

    @Test
    fun mapFileAddedOnceOtherFilesRefused() {
        val dir = File(outside, "files").apply { mkdirs() }
        val map = File(dir, "Lake.mbtiles").apply { writeBytes(ByteArray(16)) }
        val notes = File(dir, "notes.txt").apply { writeText("no map") }

        assertTrue(MapFolderManager.processResult(picked(map)))
        assertEquals(listOf(map.absolutePath), files())
        ShadowToast.reset()
        assertFalse(MapFolderManager.processResult(picked(map)))
        assertEquals(string(com.dradenia.locus.core.R.string.item_X_already_exist, "Lake.mbtiles"), toast())

        // no map: the same message as a folder of the app
        ShadowToast.reset()
        assertFalse(MapFolderManager.processResult(picked(notes)))
        assertEquals(string(com.dradenia.locus.core.R.string.path_already_in_use), toast())

        // a path that is gone: refused without a message
        ShadowToast.reset()
        assertFalse(MapFolderManager.processResult(picked(File(dir, "Gone.mbtiles"))))
        assertNull(toast())
        assertEquals(listOf(map.absolutePath), files())
        assertEquals(emptyList<String>(), dirs())
    }

    @After
    fun tearDown() {
        AppSettings.remove("KEY_S_MISC_DIRS_MAPS")
        AppSettings.remove("KEY_S_MISC_FILES_MAPS")
        outside.deleteRecursively()
    }
}
