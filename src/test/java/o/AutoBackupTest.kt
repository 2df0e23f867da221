package o

import android.os.Looper
import android.provider.Settings
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.AppInitializer
import app.BackupManager
import com.dradenia.locus.core.MainApplication
import com.dradenia.locus.features.backup.BackupServiceWorker
import com.dradenia.locus.gis.core.MainActivityGis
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
 * The automatic backup, switched on in its settings, is scheduled by the program's start (its
 * secondary initialization: the backup worker's start and the init task checking a running
 * backup); its worker, run as WorkManager runs it, writes an automatic backup file.
 */
@RunWith(RobolectricTestRunner::class)
class AutoBackupTest {

    private val app = RuntimeEnvironment.getApplication() as MainApplication

    @Test
    fun autoBackupDueBySettingsIsScheduledAtStartAndWritesBackup() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        val first = Robolectric.buildActivity(MainActivityGis::class.java).setup()
        waitFor { AppInitializer.current!!.isSecondaryFinishedOk }
        assertTrue(works().none { it.state == WorkInfo.State.ENQUEUED })

        // the automatic backup is switched on; the program is left and started again
        PrefsRegistry.autoBackupEnabled.setValue(true)
        first.pause().stop().destroy()
        AppInitializer.current!!.clearSecondaryInitializer()
        (app as GisApplication).onAppStart()
        waitFor { AppInitializer.current!!.isSecondaryFinishedOk }
        Robolectric.buildActivity(MainActivityGis::class.java).setup()

        // the start scheduled the backup worker; run, it writes the automatic backup
        val work = works().single { it.state == WorkInfo.State.ENQUEUED }
        assertTrue(work.tags.contains(BackupServiceWorker::class.java.name))
        val result = BackupServiceWorker(app, BackupWorkerParams.create()).doWork()
        assertEquals(ListenableWorker.Result.success(), result)
        assertEquals(1, BackupManager.autoBackupFiles().size)
    }

    @After
    fun tearDown() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
        BackupManager.backupDir().deleteRecursively()
    }

    private fun works() = WorkManager.getInstance(app).getWorkInfosForUniqueWork("backupData2").get()

    private fun waitFor(done: () -> Boolean) {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }
}
