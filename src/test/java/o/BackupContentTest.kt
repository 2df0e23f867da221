package o

import android.os.PowerManager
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
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Backup manager, manual backup: its content choice (settings only) limits what the backup holds;
 * the backup content dialog queues the backup's copy into a folder as a task of the tasks queue,
 * which asks for the tasks service. The service's start stops at the hidden lookup of
 * CustomService.onStartCommand before the copy runs (MapDownloadScreenTest).
 */
@RunWith(RobolectricTestRunner::class)
class BackupContentTest {

    private val ctx = RuntimeEnvironment.getApplication()

    @Test
    fun contentChoiceLimitsManualBackupAndDialogQueuesItsCopy() {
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

        // the backup content dialog queues the backup's copy into the export folder as a task of
        // the tasks queue, which asks for the tasks service
        click(root, screen.getString(R.string.backup_content_title))
        val dialog = screen.supportFragmentManager.findFragmentByTag("DIALOG_TAG_BACKUP_CONTENT") as DialogFragment
        click(dialog.dialog!!.window!!.decorView, screen.getString(R.string.backup))
        val task = TaskQueue.getInstance().tasksSnapshot().last()
        // services start 250 ms later (ServiceStarter), on Android 12+ while the app is in the foreground or the screen off
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(PowerManager::class.java)).setIsInteractive(false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        assertTrue(generateSequence { shadowOf(ctx).nextStartedService }
            .any { it.component?.className == TasksService::class.java.name })
        TaskQueue.getInstance().removeTask(task)
    }

    @After
    fun tearDown() {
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
