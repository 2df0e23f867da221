package app

import android.os.Looper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.dradenia.locus.core.R
import o.AppSettings
import o.BackupRestoreActivity
import o.PrefsRegistry
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The save of the automatic backup's settings (`BackupViewModel.onStartBackup`, the backup
 * screen's Save): it refuses a backup without content, a repeat or a kept count below 1 and a
 * custom folder not chosen, naming the field, storing nothing and staying on the screen; switched
 * off, it keeps the stored content, repeat and count.
 */
@RunWith(RobolectricTestRunner::class)
class AutoBackupSettingsRulesTest {

    private val ctx = RuntimeEnvironment.getApplication()

    private fun openSettings(): BackupViewModel {
        val screen = Robolectric.buildActivity(BackupRestoreActivity::class.java).setup().get()
        val vm = screen.viewModel
        vm.state.value = BackupViewModel.Screen.AUTOMATIC_BACKUP
        vm.enabled.value = true
        idle()
        return vm
    }

    private fun assertRefused(vm: BackupViewModel, field: Int) {
        idle()
        assertEquals(ctx.getString(R.string.invalid_value) + ": " + ctx.getString(field),
            ShadowToast.getTextOfLatestToast())
        assertEquals(BackupViewModel.Screen.AUTOMATIC_BACKUP, vm.state.value)
        assertFalse(PrefsRegistry.autoBackupEnabled.getValue())
        assertTrue(works().none { it.state == WorkInfo.State.ENQUEUED })
    }

    @Test
    fun backupWithoutContentRefused() {
        val vm = openSettings()
        vm.items.value = emptyList()
        vm.onStartBackup()
        assertRefused(vm, R.string.backup_manager_content)
    }

    @Test
    fun repeatBelowOneDayRefused() {
        val vm = openSettings()
        vm.count.value = "0"
        vm.onStartBackup()
        assertRefused(vm, R.string.repeat)
        assertEquals(7L, BackupManager.autoBackupRepeat().get())
    }

    @Test
    fun keptCountNotNumberRefused() {
        val vm = openSettings()
        vm.keep.value = "many"
        vm.onStartBackup()
        assertRefused(vm, R.string.keep_last_x_backups_part_1)
        assertEquals(5L, BackupManager.autoBackupKeepCount().get())
    }

    @Test
    fun customFolderNotChosenRefused() {
        val vm = openSettings()
        vm.hasDir.value = true
        vm.dir.value = null
        vm.onStartBackup()
        assertRefused(vm, R.string.directory)
    }

    @Test
    fun switchedOffKeepsStoredSettings() {
        BackupManager.setAutoBackup(true, listOf(BackupManager.ContentType.SETTINGS), 3, 2, null)
        assertEquals(1, works().count { it.state == WorkInfo.State.ENQUEUED })
        val vm = openSettings()
        vm.enabled.value = false
        vm.items.value = BackupManager.ContentType.values().toList()
        vm.count.value = "9"
        vm.keep.value = "8"
        vm.onStartBackup()
        idle()

        assertEquals(BackupViewModel.Screen.MAIN_MENU, vm.state.value)
        assertFalse(PrefsRegistry.autoBackupEnabled.getValue())
        assertEquals(listOf(BackupManager.ContentType.SETTINGS), BackupManager.autoBackupTypes())
        assertEquals(3L, BackupManager.autoBackupRepeat().get())
        assertEquals(2L, BackupManager.autoBackupKeepCount().get())
        // the scheduled backup is cancelled
        assertTrue(works().none { it.state == WorkInfo.State.ENQUEUED })
    }

    @After
    fun tearDown() {
        WorkManager.getInstance(ctx).cancelUniqueWork("backupData2")
        AppSettings.sharedPreferences.edit().apply {
            for (k in AppSettings.sharedPreferences.all.keys) {
                if (k.contains("BACKUP")) remove(k)
            }
        }.commit()
    }

    private fun works() = WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("backupData2").get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
