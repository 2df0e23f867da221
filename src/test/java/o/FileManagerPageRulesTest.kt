package o

import android.content.Intent
import android.os.Looper
import com.dradenia.android.library.core.utils.exceptions.InvalidParameterException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Which page the file manager shows next (`FileManagerActivity.openMoveRoot`, `showMerge`,
 * `showPage`): the move of a root lying in the app's internal memory and the merge of a folder
 * holding the root go first through page 23, which then leads to page 1 or to page 3 with copy
 * and move allowed; a root elsewhere goes straight to page 1, or to page 3 with only the move
 * allowed; a page number it doesn't know is refused.
 */
@RunWith(RobolectricTestRunner::class)
class FileManagerPageRulesTest {

    private val ctx = RuntimeEnvironment.getApplication()
    private val oldRoot = o.AppInfo.rootDir
    private val made = ArrayList<File>()

    private fun openFileManager(): FileManagerActivity {
        val intent = Intent(ctx, FileManagerActivity::class.java).putExtra("pageId", 22L)
        return Robolectric.buildActivity(FileManagerActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun useRoot(dir: File) {
        dir.mkdirs()
        made.add(dir)
        o.AppInfo.rootDir = dir.absolutePath
    }

    private fun shown(screen: FileManagerActivity) = screen.supportFragmentManager.fragments.last()

    @Test
    fun moveOfRootInInternalMemoryGoesThroughPage23() {
        useRoot(File(ctx.filesDir, "fm_root"))
        val screen = openFileManager()
        FileManagerActivity.openMoveRoot(screen)
        idle()
        assertEquals(23L, screen.pageManager.pageId)
        val page = shown(screen)
        assertTrue(page.toString(), page is Page23Fragment)
        assertEquals(1L, page.requireArguments().getLong("nextPageId"))
    }

    @Test
    fun moveOfRootElsewhereOpensPage1() {
        useRoot(File(ctx.getExternalFilesDir(null), "fm_root"))
        assertFalse(PathUtils.contains(PathStorage.rootPath, RootFull.current()))
        val screen = openFileManager()
        FileManagerActivity.openMoveRoot(screen)
        idle()
        assertEquals(1L, screen.pageManager.pageId)
        assertTrue(shown(screen) is Page1Fragment)
    }

    @Test
    fun mergeOfFolderHoldingRootGoesThroughPage23() {
        val merged = File(ctx.getExternalFilesDir(null), "fm_merged")
        useRoot(File(merged, "Locus"))
        val screen = openFileManager()
        FileManagerActivity.showMerge(screen, merged.absolutePath)
        idle()
        assertEquals(23L, screen.pageManager.pageId)
        val args = shown(screen).requireArguments()
        assertEquals(3L, args.getLong("nextPageId"))
        assertEquals(merged.absolutePath, args.getString("mergeRootFromPath"))
        assertTrue(args.getBoolean("copyActionAllowed"))
        assertTrue(args.getBoolean("moveActionAllowed"))
    }

    @Test
    fun mergeOfOtherFolderAllowsMoveOnly() {
        useRoot(File(ctx.getExternalFilesDir(null), "fm_root"))
        // a folder whose name begins as the root's does not hold it
        val other = File(ctx.getExternalFilesDir(null), "fm_ro")
        val screen = openFileManager()
        FileManagerActivity.showMerge(screen, other.absolutePath)
        idle()
        assertEquals(3L, screen.pageManager.pageId)
        val args = (shown(screen) as Page3Fragment).requireArguments()
        assertEquals(other.absolutePath, args.getString("mergeRootFromPath"))
        assertFalse(args.getBoolean("copyActionAllowed"))
        assertTrue(args.getBoolean("moveActionAllowed"))
    }

    @Test
    fun pathLeavingTheFolderByParentStepsIsNotInIt() {
        val root = File(ctx.getExternalFilesDir(null), "fm_root").absolutePath
        assertFalse(PathUtils.contains(root, "$root/../fm_other"))
        assertTrue(PathUtils.contains(root, "$root/maps/../tracks"))
    }

    @Test
    fun unknownPageRefused() {
        val screen = openFileManager()
        assertThrows(InvalidParameterException::class.java) { screen.showPage(5L) }
        assertTrue(shown(screen) is Page22Fragment)
    }

    @After
    fun tearDown() {
        o.AppInfo.rootDir = oldRoot
        made.forEach { it.deleteRecursively() }
        File(ctx.getExternalFilesDir(null), "fm_merged").deleteRecursively()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
