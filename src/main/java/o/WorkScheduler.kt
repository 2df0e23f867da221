package o

import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager

/**
 * Background works of the application, by unique name (on the WorkManager of the app).
 */
object WorkScheduler {

    /** Cancel the work named [name]. */
    fun cancel(name: String) {
        WorkManager.getInstance(AppContext.context).cancelUniqueWork(name)
    }

    /** Enqueue the periodic work [request] under [name]; [policy] says what an existing one does. */
    fun enqueue(name: String, request: PeriodicWorkRequest.Builder, policy: ExistingPeriodicWorkPolicy) {
        WorkManager.getInstance(AppContext.context).enqueueUniquePeriodicWork(name, policy, request.build())
    }
}
