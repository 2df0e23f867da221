package app

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dradenia.locus.core.R
import o.BackupRestoreActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * A backup file that can't be restored (`BackupViewModel.restore`): a missing file, a file that
 * is no zip archive and an archive holding nothing of the app's data each end the loading with
 * error -1, the screen telling "not a valid backup file"; a backup handed to the screen without
 * a path leaves it on its main menu.
 */
@RunWith(RobolectricTestRunner::class)
class BackupRestoreFileErrorsTest {

    private val ctx = RuntimeEnvironment.getApplication()
    private val made = ArrayList<File>()

    private fun file(name: String): File =
        File(BackupManager.backupDir().apply { mkdirs() }, name).also { made.add(it) }

    private fun assertNotValid(backup: File) {
        val screen = Robolectric.buildActivity(BackupRestoreActivity::class.java).setup().get()
        val vm = screen.viewModel
        vm.restore(BackupFile(backup))
        var state: ProgressState.State<BackupContent> = vm.menuEvents.state.value
        for (i in 0 until 1500) {
            idle()
            state = vm.menuEvents.state.value
            if (state is ProgressState.State.Failed || state is ProgressState.State.Done) break
            Thread.sleep(10)
        }
        assertTrue(state.toString(), state is ProgressState.State.Failed)
        state as ProgressState.State.Failed
        assertEquals(-1, state.code)
        val message = ctx.getString(R.string.not_valid_backup_file)
        assertEquals(message, state.error!!.message)
        assertEquals(BackupViewModel.Screen.RESTORE, vm.state.value)
        // the screen shows the state once its collector (resumed through a post to the main
        // looper by the loading thread) has run
        val content = screen.findViewById<View>(R.id.backup_screen_content)
        for (i in 0 until 1000) {
            idle()
            if (texts(content).contains(message)) break
            Thread.sleep(10)
        }
        assertTrue(texts(content).contains(message))
    }

    @Test
    fun missingFileNotValid() {
        assertNotValid(file("gone.zip"))
    }

    @Test
    fun fileThatIsNoArchiveNotValid() {
        val f = file("broken.zip")
        f.writeText("PK this is no zip archive")
        assertNotValid(f)
    }

    @Test
    fun archiveWithoutAppDataNotValid() {
        val f = file("foreign.zip")
        ZipOutputStream(f.outputStream()).use {
            it.putNextEntry(ZipEntry("notes/readme.txt"))
            it.write("other app".toByteArray())
            it.closeEntry()
        }
        assertNotValid(f)
    }

    @Test
    fun backupHandedWithoutPathStaysOnMainMenu() {
        val intent = Intent(ctx, BackupRestoreActivity::class.java)
            .putExtra("backupFile", "  ".toByteArray())
        val screen = Robolectric.buildActivity(BackupRestoreActivity::class.java, intent).setup().get()
        idle()
        assertEquals(BackupViewModel.Screen.MAIN_MENU, screen.viewModel.state.value)
        assertTrue(screen.viewModel.menuEvents.state.value is ProgressState.State.Idle)
    }

    @After
    fun tearDown() {
        made.forEach { it.delete() }
        BackupManager.backupDir().deleteRecursively()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun texts(v: View): List<String> {
        val res = ArrayList<String>()
        if (v is TextView) res.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) res.addAll(texts(v.getChildAt(i)))
        return res
    }
}
