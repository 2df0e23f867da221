package o

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Background tasks that receive the locations of the location source while started.
 */
object BackgroundTasks {

    private val tasks = CopyOnWriteArrayList<BackgroundTask>()

    /** Starts [task]: it receives locations until [stop]. */
    @JvmStatic
    fun start(task: BackgroundTask) {
        if (!tasks.contains(task)) tasks.add(task)
    }

    /** Stops [task]; nothing happens when it isn't started. */
    @JvmStatic
    fun stop(task: BackgroundTask) {
        tasks.remove(task)
    }

    /** Tasks started now, in the order they were started. */
    @JvmStatic
    fun started(): List<BackgroundTask> = ArrayList(tasks)

    /** Runs [task] on the background thread of the task scheduler. */
    @JvmStatic
    fun execute(task: Runnable) = app.TaskScheduler.execute(task)

    /** Hands [location] to every started task. */
    @JvmStatic
    fun dispatch(location: Location2) {
        for (task in tasks) task.onLocationChanged(location)
    }
}
