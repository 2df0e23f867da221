package com.dradenia.locus.features.backup

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.dradenia.locus.core.R
import java.util.concurrent.TimeUnit
import o.AppContext
import o.AppInfo
import androidx.work.BackoffPolicy
import o.BackupSettings
import o.BackupStarter
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ListenableWorker
import o.LogLevel
import o.LongPreference
import o.NotificationHelper
import androidx.work.PeriodicWorkRequest
import o.ResourceUtils
import o.WorkScheduler
import o.LogCategory
import o.LogFormatter
import app.Logger4

/**
 * Implementation of backup service in app, running as a periodic worker.
 */
class BackupServiceWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : Worker(appContext, workerParams) {

    /**
     * Derived from the companion object's hash, so every instance in one process shares this id
     * and the working and failure notifications replace each other.
     */
    private val notificationId = BackupServiceWorker.hashCode()

    companion object {

        /** Time of last backup start. */
        private val LAST_START = LongPreference(
            "KEY_L_BACKUP_SERVICE_LAST_START", 0L)

        /** Time of last backup success. */
        val LAST_SUCCESS = LongPreference(
            "KEY_L_BACKUP_SERVICE_LAST_SUCCESS", 0L)

        /**
         * Initialization call, setup background worker for proper backup call.
         */
        fun setupWorker(policy: ExistingPeriodicWorkPolicy = ExistingPeriodicWorkPolicy.KEEP) {
            // log action
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logger, null), "setupWorker($policy)")
            }

            // init backup settings
            BackupSettings.init(AppContext.context)

            // cancel old task
            WorkScheduler.cancel("backupData")

            // check if service is enabled
            if (!BackupSettings.enabledPref().resolveValue()) {
                // When backups are disabled, the current work is cancelled too and nothing new is
                // scheduled; the older work name is cancelled on every call.
                WorkScheduler.cancel("backupData2")
                return
            }

            // schedule backup service
            val constraints: Constraints = Constraints.Builder()
                .setRequiresBatteryNotLow(true)
                .build()
            // The period is the configured interval in days, e.g. 7 gives a weekly request; failed
            // runs back off linearly starting at one hour.
            val backupWorker = PeriodicWorkRequest.Builder(
                BackupServiceWorker::class.java,
                BackupSettings.intervalDays().resolveValue().toLong(),
                TimeUnit.DAYS
            )
                .setInitialDelay(10, TimeUnit.MINUTES)
                // what should happen in case of problems
                .setBackoffCriteria(BackoffPolicy.LINEAR, 1, TimeUnit.HOURS)
                // set requirements for this
                .setConstraints(constraints)

            // enqueue new work
            WorkScheduler.enqueue("backupData2", backupWorker, policy)
        }

        /**
         * Start of the application: set up the worker, keeping one already scheduled.
         */
        fun start() = setupWorker()
    }

    override fun doWork(): ListenableWorker.Result {
        // Step 1 only decides whether a run is allowed; step 2 performs the backup.
        return performBackupStep1()
    }

    /**
     * Fist stage of backup.
     */
    private fun performBackupStep1(): ListenableWorker.Result {
        // store backup is now ongoing
        BackupStarter.onStart(applicationContext)

        // it needs to be enabled
        if (!BackupSettings.isEnabled()) {
            // BackupStarter.onStart has already been called even on this early exit, but no start
            // time is recorded.
            return ListenableWorker.Result.success()
        }

        // it can be called only once in hour
        val diffStart = AppContext.currentTime() - LAST_START.resolveValue()
        // At least one hour must pass since the last recorded start, whether that run succeeded or
        // failed.
        if (diffStart < TimeUnit.HOURS.toMillis(1)) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logger, null),
                    "performBackupStep1(), backup called too early since last try, " +
                            "diff: $diffStart, expected: 1h")
            }

            return ListenableWorker.Result.success()
        }

        // backup may run only after 75% of desired interval
        val diffLast = AppContext.currentTime() - LAST_SUCCESS.resolveValue()
        val diffExpected = TimeUnit.DAYS.toMillis(BackupSettings.intervalDays().resolveValue().toLong())
        // Example: with a 4-day interval, diffExpected is 345,600,000 ms and runs are skipped
        // until 259,200,000 ms (3 days) after the last success. With no success stored yet, the
        // default 0 lets the check pass.
        if (diffLast < diffExpected * 0.75) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logger, null),
                    "performBackupStep1(), backup called too early since " +
                            "last success, diff: $diffLast, expected: $diffExpected")
            }

            return ListenableWorker.Result.success()
        }

        // everything is OK, continue to step2
        return performBackupStep2()
    }

    /**
     * Second step of backup.
     */
    private fun performBackupStep2(): ListenableWorker.Result {
        // store start info (even if we crash)
        LAST_START.setValue(AppContext.currentTime())

        // first show info related to action
        var result = try {
            // show "working" notification
            NotificationHelper.showNotification(
                applicationContext,
                notificationId,
                NotificationHelper.getChannelId(),
                "${AppInfo.getAppName()} - ${
                    ResourceUtils.getString(R.string.automatic_backup)
                }",
                ResourceUtils.getString(R.string.working),
                R.drawable.ic_backup_store
            )

            // and get the task itself
            BackupSettings.currentTask()?.let { t ->
                // log action
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(logger, null),
                        "performBackupStep2(), task done successfully")
                }

                // Finishing the task marks the run successful; when there is no current task the
                // result is false and the failure notification is shown.
                BackupSettings.finish(t, true, BackupSettings.listener())
                true
            } ?: false
        } catch (e: Exception) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, null), "performBackupStep2()")
            }
            // Any exception, including one from showing the notification, counts as a failure
            // instead of escaping doWork.
            false
        }

        // handle just result
        return if (result) {
            // store success
            LAST_SUCCESS.setValue(AppContext.currentTime())
            // hide notification
            NotificationHelper.cancelNotification(applicationContext, notificationId)
            // return success
            ListenableWorker.Result.success()
        } else {
            // show result
            NotificationHelper.showNotification(
                applicationContext,
                notificationId,
                NotificationHelper.getChannelId(),
                "${AppInfo.getAppName()} - ${
                    ResourceUtils.getString(R.string.automatic_backup)
                }",
                ResourceUtils.getString(R.string.process_unsuccessful),
                R.drawable.ic_backup_store
            )
            // The failure text replaces the working notification under the same id, and
            // LAST_SUCCESS stays unchanged, so the 75% check does not block the next run.
            ListenableWorker.Result.retry()
        }
    }

}
// CLASS END
