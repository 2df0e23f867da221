/*
 * Runs a periodic background job that checks the store for updates and notifies the user when any
 * apply. schedule enqueues a request that repeats every 28 days and needs a connected network and
 * a battery that is not low. doWork gives up unless a user is logged in, and skips the check if
 * the last one, stored in a preference, was under 28 days ago. Otherwise it saves the current
 * time, runs the check and hands the result to handleResult, which posts a notification or logs
 * the failure. The job succeeds only when the check itself succeeds.
 */
package com.dradenia.locus.features.store.updates

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.dradenia.locus.core.R
import java.util.concurrent.TimeUnit
import o.AppNotification
import o.AppNotifications
import o.AppSettings
import o.ResourceUtils
import o.BaseNotification
import o.LogCategory
import o.LogLevel
import o.LongPreference
import o.StoreUpdate
import o.StoreUpdates
import o.UpdateLog
import o.UpdateResult
import o.WorkScheduler
import o.LogFormatter
import app.Logger4

class CheckStoreUpdatesWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : Worker(appContext, workerParams) {

    /**
     * Holds the time in milliseconds when the last check started. Its default of 0 lets the first
     * run pass the interval gate.
     */
    private val lastCheck = LongPreference("KEY_L_CHECK_STORE_UPDATES_LAST", 0L)

    override fun doWork(): Result {
        Logger4.d("doWork(), userLogged: ${AppSettings.getLoggedUser() != null}")

        UpdateLog.current.initialize(applicationContext)

        val loggedUser = AppSettings.getLoggedUser()
        // Returning here leaves lastCheck unchanged, so the next run checks again.
        if (loggedUser == null) {
            return Result.failure()
        }

        // For example, if the last check was 10 days ago, 10 days is below 28, so the job returns
        // success without checking.
        val estimatedTimeToCheck = System.currentTimeMillis() - lastCheck.resolveValue()
        if (estimatedTimeToCheck < TimeUnit.DAYS.toMillis(INTERVAL_DAYS)) {
            Logger4.d("doWork(), incorrect too frequent request, last check: ${lastCheck.resolveValue()}, currentTime: ${System.currentTimeMillis()}")
            return Result.success()
        }

        // The time is saved before the check runs, so a failed check also starts a new 28-day
        // wait.
        lastCheck.set(System.currentTimeMillis())
        val checkResults = StoreUpdates.check()
        handleResult(checkResults)

        return when (checkResults) {
            is UpdateResult.Success -> Result.success()
            else -> Result.failure()
        }
    }

    private fun handleResult(updateResult: UpdateResult<List<StoreUpdate>>) {
        when (updateResult) {
            is UpdateResult.Success -> {
                // Only the filtered updates count, and an empty result posts no notification.
                val updates = StoreUpdates.filter(updateResult.data)
                if (updates.isEmpty()) {
                    Logger4.d("  no items to update")
                    return
                }

                val notification = AppNotification().apply {
                    channelId = "STORE_UPDATES"

                    title = ResourceUtils.getString(R.string.check_for_updates_exists)
                    // The update count is put into the text as a string, so 3 updates gives "3".
                    text = ResourceUtils.getFormattedString(R.string.check_for_updates_exists_desc_X, updates.size.toString())
                    icon = R.drawable.ic_update
                    priority = 2

                    actionText = ResourceUtils.getString(R.string.locus_shop)
                    flags = 1
                    size = BaseNotification.NotificationSize.SMALL
                }
                AppNotifications.getInstance().show(notification, cancelable = false)
            }
            is UpdateResult.Failure -> {
                // write the error only if this level is enabled
                val logger = LogCategory.default
                // The error is logged only when the default category's minimum priority is at or
                // below ERROR.
                if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(null, LogFormatter.format(logger, null), "handleResult($updateResult), failed")
                }
            }
        }
    }

    companion object {
        @JvmField
        val REQUEST_CODE = LongPreference.REQUEST_CODE_UPDATES

        /**
         * One value sets both the gate in doWork and the repeat period in schedule.
         */
        private const val INTERVAL_DAYS = 28L

        /**
         * The default KEEP policy, together with the name "checkStoreUpdates", goes to
         * WorkScheduler.enqueue. Callers can pass another policy.
         */
        fun schedule(policy: ExistingPeriodicWorkPolicy = ExistingPeriodicWorkPolicy.KEEP) {
            val builder = Constraints.Builder()
                .setRequiresBatteryNotLow(true)
                .setRequiredNetworkType(NetworkType.CONNECTED)
            val constraints = builder.build()

            val parcelizer = PeriodicWorkRequest.Builder(
                CheckStoreUpdatesWorker::class.java,
                INTERVAL_DAYS,
                TimeUnit.DAYS
            )
                .setConstraints(constraints)

            WorkScheduler.enqueue("checkStoreUpdates", parcelizer, policy)
        }
    }
}
