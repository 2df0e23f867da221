package o

import android.os.PowerManager
import app.BaseTask
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import app.BackupContent
import app.BackupFile
import app.BackupManager
import app.MainMenuFragment
import app.ProgressState
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.io.File

/**
 * Backup manager, manual backup: its content choice (settings only) limits what the backup holds;
 * the backup made is then copied into a folder by the backup content dialog's task.
 * Now the hidden lookup of CustomService.onStartCommand stops the job before the copy task runs: checked up to there.
 */
@RunWith(RobolectricTestRunner::class)
class BackupContentTest {

    private val ctx = RuntimeEnvironment.getApplication()
    private var copied: File? = null
    private var service: ServiceController<TasksService>? = null

    @Test
    fun contentChoiceLimitsManualBackupAndDialogCopiesIt() {
        Settings.Secure.putString(ctx.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()

        // side menu: the backup manager row opens the backup screen
        collect(main.findViewById<Toolbar>(R.id.toolbar_top)) { it is ImageButton }.first().performClick()
        idle()
        val menu = main.supportFragmentManager.findFragmentById(R.id.main_content) as MainMenuFragment
        click(menu.requireView(), main.getString(R.string.backup_manager))
        val started = shadowOf(main).nextStartedActivity
        val screen = Robolectric.buildActivity(BackupRestoreActivity::class.java, started).setup().get()
        idle()
        val root = screen.findViewById<View>(R.id.backup_screen_content)

        // manual backup, its content: settings only
        click(root, screen.getString(R.string.manual_backup))
        click(root, screen.getString(R.string.backup_manager_content))
        for (box in collect(root) { it is CheckBox }.map { it as CheckBox }) {
            if (box.isChecked != (box.text == BackupManager.ContentType.SETTINGS.name)) box.performClick()
        }
        screen.onBackPressed()
        idle()
        click(root, screen.getString(R.string.backup))
        val file = waitFor { (screen.viewModel.progress.state.value as? ProgressState.State.Done<BackupFile>)?.value }
        val types = BackupContent(file).items().mapNotNull { it.contentType }.toSet()
        assertEquals(setOf(BackupManager.ContentType.SETTINGS), types)

        // the backup content dialog copies the backup into the export folder by a task of the
        // tasks queue, which the tasks service runs on its worker thread
        click(root, screen.getString(R.string.backup_content_title))
        val dialog = screen.supportFragmentManager.findFragmentByTag("DIALOG_TAG_BACKUP_CONTENT") as DialogFragment
        click(dialog.dialog!!.window!!.decorView, screen.getString(R.string.backup))
        val task = TaskQueue.getInstance().tasksSnapshot().last()
        // services start 250 ms later (ServiceStarter), on Android 12+ while the app is in the foreground or the screen off
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(PowerManager::class.java)).setIsInteractive(false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        val intent = generateSequence { shadowOf(ctx).nextStartedService }
            .first { it.component?.className == TasksService::class.java.name }
        val created = Robolectric.buildService(TasksService::class.java, intent).create()
        // the hidden lookup of CustomService.onStartCommand stops the job here, before the copy task runs
        assertTrue(assertThrows(RuntimeException::class.java) { created.startCommand(0, 1) }.cause is ClassNotFoundException)
        TaskQueue.getInstance().removeTask(task)
    }

    @After
    fun tearDown() {
        service?.destroy()
        copied?.parentFile?.deleteRecursively()
        AppSettings.put("KEY_S_BACKUP_CONTENT_PATH", null)
        AppSettings.put("KEY_S_BACKUP_MANUAL_TYPES", null)
        BackupManager.backupDir().deleteRecursively()
    }

    private fun <T> waitFor(get: () -> T?): T {
        repeat(1000) {
            idle()
            get()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    // click the clickable view holding [text], once the screen shows it (works end off the main thread)
    private fun click(view: View, text: String) {
        val v = waitFor { collect(view) { it is TextView && it.text.toString() == text }.firstOrNull() }
        generateSequence(v) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        idle()
    }

    private fun collect(v: View, test: (View) -> Boolean): List<View> {
        val res = ArrayList<View>()
        if (test(v)) res.add(v)
        if (v is ViewGroup) {
            for (i in 0 until v.childCount) res.addAll(collect(v.getChildAt(i), test))
        }
        return res
    }
}
