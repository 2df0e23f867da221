package o

import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import app.BackupContent
import app.BackupFile
import app.BackupManager
import app.MainMenuFragment
import app.ProgressState
import com.dradenia.locus.core.R
import com.dradenia.locus.features.backup.BackupServiceWorker
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Backup manager from the side menu: the automatic backup is switched on (its worker is scheduled
 * and, run, writes a backup), a manual backup of the settings, the tracks database and the
 * projects is written, the data are wiped and the backup file is restored from the screen.
 */
@RunWith(RobolectricTestRunner::class)
class BackupRestoreTest {

    private val ctx = RuntimeEnvironment.getApplication()

    @Test
    fun backupManagerWritesBackupAndRestoresItIntoCleanApp() {
        // a device has an id (the settings backup names it); the test device has none
        Settings.Secure.putString(ctx.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()

        // the app's data: a setting, a row in the tracks database, a project
        PrefsRegistry.backupOnExit.setValue(true)
        val dbFile = ctx.getDatabasePath("tracks.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(dbFile, null).use {
            it.execSQL("CREATE TABLE IF NOT EXISTS backup_check (v TEXT)")
            it.execSQL("INSERT INTO backup_check (v) VALUES (?)", arrayOf("kept"))
        }
        ProjectManager.getInstance().createProject(null, "Trees", "", 10)
        val projects = File(BackupManager.dataDir(), "projects")
        val projectFiles = readAll(projects)
        assertTrue(projectFiles.isNotEmpty())

        // side menu: the backup manager row opens the backup screen
        collect(main.findViewById<Toolbar>(R.id.toolbar_top)) { it is ImageButton }.first().performClick()
        idle()
        val menu = main.supportFragmentManager.findFragmentById(R.id.main_content) as MainMenuFragment
        click(menu.requireView(), main.getString(R.string.backup_manager))
        val started = shadowOf(main).nextStartedActivity
        val screen = Robolectric.buildActivity(BackupRestoreActivity::class.java, started).setup().get()
        idle()
        val root = screen.findViewById<View>(R.id.backup_screen_content)

        // automatic backup switched on: its worker is scheduled; run now, it writes a backup
        click(root, screen.getString(R.string.automatic_backup))
        collect(root) { it is CheckBox }.first().performClick()
        click(root, screen.getString(R.string.save))
        assertEquals(1, WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("backupData2").get().size)
        val result = BackupServiceWorker(ctx, BackupWorkerParams.create()).doWork()
        assertEquals(ListenableWorker.Result.success(), result)
        assertEquals(1, BackupManager.autoBackupFiles().size)

        // manual backup
        click(root, screen.getString(R.string.manual_backup))
        click(root, screen.getString(R.string.backup))
        val file = waitFor { (screen.viewModel.progress.state.value as? ProgressState.State.Done<BackupFile>)?.value }
        assertTrue(file.exists())

        // a clean app: setting, database and projects gone
        AppSettings.put("KEY_B_BACKUP_ON_EXIT", null)
        dbFile.parentFile!!.listFiles()!!.filter { it.name.startsWith("tracks.db") }.forEach { it.delete() }
        projects.deleteRecursively()

        // restore: the backup file from the list, then all it holds
        screen.onBackPressed()
        idle()
        click(root, screen.getString(R.string.restore))
        click(root, file.name())
        waitFor { screen.viewModel.menuEvents.state.value as? ProgressState.State.Done<BackupContent> }
        idle()
        click(root, screen.getString(R.string.restore))
        waitFor { screen.viewModel.events.state.value as? ProgressState.State.Done<Unit> }
        idle()

        assertEquals(true, PrefsRegistry.backupOnExit.getValue())
        SQLiteDatabase.openDatabase(dbFile.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT v FROM backup_check", null).use { c ->
                assertTrue(c.moveToFirst())
                assertEquals("kept", c.getString(0))
            }
        }
        val restored = readAll(projects)
        assertEquals(projectFiles.keys, restored.keys)
        for ((name, bytes) in projectFiles) assertArrayEquals(name, bytes, restored[name])
    }

    // the projects the main screen made go, and the backups, as for a next test
    @After
    fun tearDown() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
        BackupManager.backupDir().deleteRecursively()
    }

    private fun readAll(dir: File): Map<String, ByteArray> =
        dir.walkTopDown().filter { it.isFile }.associate { it.relativeTo(dir).path to it.readBytes() }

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
