package app

import android.os.Looper
import com.dradenia.locus.core.R
import o.AppSettings
import o.BackupRestoreActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The start of a manual backup (`BackupViewModel.onRestoreClicked`, the backup screen's Backup):
 * it refuses a backup without content, a name of blanks and a custom folder not chosen, naming
 * the field; no backup is started or written and the content choice is not stored.
 */
@RunWith(RobolectricTestRunner::class)
class ManualBackupRulesTest {

    private val ctx = RuntimeEnvironment.getApplication()

    private fun openManualBackup(): BackupViewModel {
        val screen = Robolectric.buildActivity(BackupRestoreActivity::class.java).setup().get()
        screen.viewModel.state.value = BackupViewModel.Screen.MANUAL_BACKUP
        idle()
        return screen.viewModel
    }

    private fun assertRefused(vm: BackupViewModel, field: Int) {
        idle()
        assertEquals(ctx.getString(R.string.invalid_value) + ": " + ctx.getString(field),
            ShadowToast.getTextOfLatestToast())
        assertTrue(vm.progress.state.value.toString(), vm.progress.state.value is ProgressState.State.Idle)
        assertEquals(BackupViewModel.Screen.MANUAL_BACKUP, vm.state.value)
        assertTrue(BackupManager.backupDir().listFiles().isNullOrEmpty())
        assertNull(AppSettings.getString("KEY_S_BACKUP_MANUAL_TYPES"))
    }

    @Test
    fun backupWithoutContentRefused() {
        val vm = openManualBackup()
        vm.restore.value = emptyList()
        vm.onRestoreClicked()
        assertRefused(vm, R.string.backup_manager_content)
    }

    @Test
    fun nameOfBlanksRefused() {
        val vm = openManualBackup()
        vm.restore.value = listOf(BackupManager.ContentType.SETTINGS)
        vm.name.value = "   "
        vm.onRestoreClicked()
        assertRefused(vm, R.string.name)
    }

    @Test
    fun customFolderNotChosenRefused() {
        val vm = openManualBackup()
        vm.restore.value = listOf(BackupManager.ContentType.SETTINGS)
        vm.hasRestore.value = true
        vm.restoreDir.value = null
        vm.onRestoreClicked()
        assertRefused(vm, R.string.directory)
    }

    @After
    fun tearDown() {
        BackupManager.backupDir().deleteRecursively()
        AppSettings.sharedPreferences.edit().apply {
            for (k in AppSettings.sharedPreferences.all.keys) {
                if (k.contains("BACKUP")) remove(k)
            }
        }.commit()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
