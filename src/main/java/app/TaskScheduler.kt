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
     * Schedule the refresh of the menu action [actionId] (the state its menus show, such as the
     * sensors' state on the sensors manager's icon); an action not registered is skipped. The
     * build's menu actions hold no state to show yet, so the refresh is only logged.
     */
    fun safeSchedule(actionId: Long) {
        val item = o.MenuRegistry.findById(actionId) ?: return
        Logger4.d("TaskScheduler", "safeSchedule($actionId), refresh of $item")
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
