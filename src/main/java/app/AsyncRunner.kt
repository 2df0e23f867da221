package app

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Runs long tasks (reading from a device) in the background, each on its own thread.
 */
object AsyncRunner {

    private val executor: ExecutorService = Executors.newCachedThreadPool { runnable ->
        Thread(runnable, "AsyncRunner").apply { isDaemon = true }
    }

    fun launchTask(task: () -> Unit) {
        executor.execute(task)
    }
}
