/*
 * Wraps WorkManager calls, each using the context from AppContext.get(). reportError enqueues a
 * built request under a unique work name, isRunning blocks on a query by tag, and cancel stops all
 * work carrying the tag.
 */
package o

import java.util.concurrent.ExecutionException
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.Logger4

object TaskScheduler {

    // ======================== SCHEDULING ========================

    fun reportError(tag: String, builder: OneTimeWorkRequest.Builder, policy: ExistingWorkPolicy) {
        // The policy decides what happens when work with this name already exists.
        WorkManager.getInstance(AppContext.get())
                .enqueueUniqueWork(tag, policy, builder.build())
    }

    // ======================== RUNNING ========================

    @Throws(InterruptedException::class, ExecutionException::class)
    fun isRunning(tag: String): Boolean {
        // get() blocks until the query finishes; a RUNNING entry is preferred, otherwise the first
        // entry, or null if there are none.
        val existing = WorkManager.getInstance(AppContext.get())
                .getWorkInfosByTag(tag)
                .get()
                .let { infos -> infos.firstOrNull { it.state === WorkInfo.State.RUNNING } ?: infos.firstOrNull() }
        if (existing != null) {
            Logger4.d("  existing task: " + existing.id + ", state: " + existing.state)
        }
        // Returns false when no work has this tag.
        return existing?.state === WorkInfo.State.RUNNING
    }

    // ======================== CANCEL RUN ========================

    /**
     * Cancels run for given tag.
     */
    fun cancel(tag: String) {
        WorkManager.getInstance(AppContext.get()).cancelAllWorkByTag(tag)
    }
}
