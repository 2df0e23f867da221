package app

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Background executor of the application's tasks.
 */
object TaskScheduler {

    private var executor: ExecutorService? = null

    /**
     * Run the task on the background thread.
     */
    @Synchronized
    fun execute(task: Runnable) {
        val ex = executor ?: Executors.newSingleThreadExecutor().also { executor = it }
        ex.execute(task)
    }

    /**
     * Stop the executor, the queued tasks are dropped.
     */
    @Synchronized
    fun shutdown() {
        executor?.shutdownNow()
        executor = null
    }
}
