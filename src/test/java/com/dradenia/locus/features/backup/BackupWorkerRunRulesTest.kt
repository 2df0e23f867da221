package com.dradenia.locus.features.backup

import android.app.NotificationManager
import android.content.Context
import android.provider.Settings
import androidx.core.app.NotificationCompat
import androidx.work.ListenableWorker
import app.BackupManager
import com.dradenia.locus.core.R
import o.AppSettings
import o.BackupWorkerParams
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/**
 * When a run of the automatic backup's worker (`BackupServiceWorker.doWork`) writes a backup: not
 * while the backup is off, not within an hour of the last start, not before 75% of the interval
 * since the last success has passed; a run without content to back up is retried, told as failed,
 * and the last success stays.
 */
@RunWith(RobolectricTestRunner::class)
class BackupWorkerRunRulesTest {

    private val ctx = RuntimeEnvironment.getApplication()
    private val day = TimeUnit.DAYS.toMillis(1)

    @Before
    fun setUp() {
        // a device has an id (the settings backup names it); the test device has none
        Settings.Secure.putString(ctx.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        BackupManager.backupDir().deleteRecursively()
    }

    private fun run(): ListenableWorker.Result = BackupServiceWorker(ctx, BackupWorkerParams.create()).doWork()

    private fun lastStart(): Long = AppSettings.get("KEY_L_BACKUP_SERVICE_LAST_START", 0L)

    private fun setLastStart(time: Long) = AppSettings.put("KEY_L_BACKUP_SERVICE_LAST_START", time)

    @Test
    fun backupOffWritesNothing() {
        assertEquals(ListenableWorker.Result.success(), run())
        assertTrue(BackupManager.autoBackupFiles().isEmpty())
        assertEquals(0L, lastStart())
    }

    @Test
    fun startWithinAnHourWritesNothing() {
        BackupManager.autoBackupEnabled().setValue(true)
        val started = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(50)
        setLastStart(started)
        assertEquals(ListenableWorker.Result.success(), run())
        assertTrue(BackupManager.autoBackupFiles().isEmpty())
        assertEquals(started, lastStart())
    }

    @Test
    fun backupOnlyAfterThreeQuartersOfInterval() {
        BackupManager.autoBackupEnabled().setValue(true)
        BackupManager.autoBackupRepeat().setValue(4L)

        // 2.9 days of 4 since the last success: too early
        val early = System.currentTimeMillis() - (2.9 * day).toLong()
        BackupServiceWorker.LAST_SUCCESS.setValue(early)
        assertEquals(ListenableWorker.Result.success(), run())
        assertTrue(BackupManager.autoBackupFiles().isEmpty())
        assertEquals(early, BackupServiceWorker.LAST_SUCCESS.get())

        // 3.1 days: the backup is written and its success stored
        BackupServiceWorker.LAST_SUCCESS.setValue(System.currentTimeMillis() - (3.1 * day).toLong())
        assertEquals(ListenableWorker.Result.success(), run())
        assertEquals(1, BackupManager.autoBackupFiles().size)
        assertTrue(System.currentTimeMillis() - BackupServiceWorker.LAST_SUCCESS.get() < TimeUnit.MINUTES.toMillis(1))
    }

    @Test
    fun runWithoutContentRetriedAndToldFailed() {
        BackupManager.setAutoBackup(true, emptyList(), 7, 5, null)
        val success = System.currentTimeMillis() - 10 * day
        BackupServiceWorker.LAST_SUCCESS.setValue(success)

        assertEquals(ListenableWorker.Result.retry(), run())
        assertTrue(BackupManager.autoBackupFiles().isEmpty())
        assertEquals(success, BackupServiceWorker.LAST_SUCCESS.get())
        // the start is stored, so a retry within the hour writes nothing
        assertTrue(System.currentTimeMillis() - lastStart() < TimeUnit.MINUTES.toMillis(1))
        val nm = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val texts = shadowOf(nm).allNotifications.map {
            it.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString()
        }
        assertEquals(listOf(ctx.getString(R.string.process_unsuccessful)), texts)
    }

    @After
    fun tearDown() {
        androidx.work.WorkManager.getInstance(ctx).cancelUniqueWork("backupData2")
        BackupManager.backupDir().deleteRecursively()
        AppSettings.sharedPreferences.edit().apply {
            for (k in AppSettings.sharedPreferences.all.keys) {
                if (k.contains("BACKUP")) remove(k)
            }
        }.commit()
    }
}
