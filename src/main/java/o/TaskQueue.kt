package o

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import com.dradenia.locus.core.R
import java.io.File
import org.greenrobot.eventbus.ThreadMode
import app.Logger4
import app.BaseTask as Task

/**
 * Class related with queue of tasks.
 */
class TaskQueue {

    /** List of currently pending tasks.  */
    private val tasks: MutableList<Task>

    /**
     * Default constructor.
     */
    private constructor() {
        // The list must exist before loadFromStorage, because loading adds each restored task
        // through addTask.
        tasks = ArrayList()
        loadFromStorage()
        // Paired with the call in onDestroy, which the existing comment there describes as
        // unregistering from the event bus.
        EventBus.getDefault().register(this)
    }

    /**
     * This is called just before the static instance of queue will be removed. It is only to unregister listeners etc.
     */
    private fun onDestroy() {
        // unregister from event bus
        EventBus.getDefault().unregister(this)

        // store current updated state (for case that something changed)
        updateTracks(false)
    }

    /**
     * Add new task to list of task.
     *
     * @param task task that should be stored in
     */
    // route computations waiting for process()
    private val routeRequests = ArrayList<RouteRequest>()

    /** Queues the route computation [request], computed by [process]. */
    fun add(request: RouteRequest): RouteRequest {
        routeRequests.add(request)
        return request
    }

    /** Computes the queued route computations. */
    fun process(context: android.content.Context) {
        val requests = ArrayList(routeRequests)
        routeRequests.clear()
        requests.forEach { it.compute() }
    }

    fun addTask(task: Task?, showNotification: Boolean) {
        // Public adds always notify listeners; only loading from storage passes notify = false.
        addTask(task, showNotification, true)
    }

    private fun addTask(task: Task?, showNotification: Boolean, notify: Boolean) {
        Logger4.d("addTask($task)")

        // check, if it's filled
        if (task == null || !task.isValid()) {
            Logger4.w("addTask($task), task '$task' is not valid")
            return
        }

        // check if isn't too old
        if (System.currentTimeMillis() > task.expiresAt()) {
            Logger4.w("isValid, task $this too old, not valid anymore")
            AnalyticsTracker.onTaskRemoved(task, RemoveReason.TIMEOUT)
            return
        }

        // replace similar task, if exists (same ID)
        for (t in tasks) {
            if (t.taskId == task.taskId) {
                tasks.remove(t)
                break
            }
        }

        // add new task to list
        tasks.add(task)

        // track added task
        AnalyticsTracker.onTaskAdded(task)

        // check, if we should show notification
        if (showNotification) {
            // get number of pending tasks
            val taskCount = pendingCount()
            // pendingCount counts only pending track tasks, so 1 means this task is the only one
            // running and 0 shows nothing.
            if (taskCount == 1) {
                val notifyText = ResourceUtils.getString(
                        R.string.notify_center_task_X_started, task.title)
                ErrorLogger.showMessage(notifyText)
            } else if (taskCount > 1) {
                val notifyText = ResourceUtils.getString(
                        R.string.notify_center_task_X_added_queue, task.title)
                ErrorLogger.showMessage(notifyText)
            }
        }

        // notify all registered listeners
        if (notify) {
            TasksService.notifyTaskQueueChanged()
            EventBus.getDefault().post(FocusTypes.TaskAdded(task))
        }

        // save queue
        save()
    }

    /**
     * Helper method that removes task from task list, notifies all related views and tracks the reason of removal.
     *
     * @param task task that should be removed
     * @param reason       why is this task removed
     */
    @JvmOverloads
    fun removeTask(task: Task, reason: RemoveReason = RemoveReason.UNTRACEABLE) {
        task.onRemoved()
        tasks.remove(task)
        TasksService.notifyTaskQueueChanged()
        EventBus.getDefault().post(FocusTypes.TaskRemoved(task))

        // track reason why this task is removed
        if (reason !== RemoveReason.UNTRACEABLE) {
            AnalyticsTracker.onTaskRemoved(task, reason)
        }
    }

    /**
     * Update all existing track tasks and save the queue.
     *
     * @param fromUser      is method called by user
     */
    fun updateTracks(fromUser: Boolean) {
        // Iterates a copy, so the task list may change while tracks update without breaking the
        // loop.
        this@TaskQueue.tasksSnapshot()
                .mapNotNull { it as? ActionTask }
                .forEach { it.update(0, fromUser) }
        save()
    }
    /** Pauses every waiting or running task; with [doSave], stores the queue then. */
    fun stopAll(doSave: Boolean) {
        trackTasks().forEach { it.stop() }
        if (doSave) save()
    }

    /**
     * Returns a copy. Callers may sort or edit it without touching the queue.
     */
    fun tasksSnapshot(): MutableList<Task> = tasks.toMutableList()

    fun sortedTasks(): MutableList<Task> {
        return tasksSnapshot().apply { sortWith(Comparator(Companion::compareTasks)) }
    }

    fun getTaskCount(): Int {
        return tasks.size
    }

    /**
     * Count tasks that are waiting, running, paused or finished without success.
     */
    fun countNotSucceeded(): Int {
        // Counts every task type. FINISHED_SUCCESS and any other state not listed are left out.
        return tasks.count { task ->
            when (task.state) {
                Task.State.WAITING,
                Task.State.RUNNING,
                Task.State.PAUSED,
                Task.State.FINISHED_INVALID,
                Task.State.FINISHED_FAILED -> true
                else -> false
            }
        }
    }

    /**
     * Count track tasks whose callback is of given class.
     *
     * @param cls           class which should be in this list
     * @param notSucceeded  if should exclude all successful tasks
     */
    fun countTasksOf(cls: Class<*>, notSucceeded: Boolean): Int {
        // Only track tasks are counted, and the callback class must match exactly, so subclasses
        // are not counted. A null callback throws.
        return tasks.mapNotNull { it as? ActionTask }
                .count { task ->
                    task.getAction()!!.javaClass == cls &&
                            (task.state != Task.State.FINISHED_SUCCESS
                                    || !notSucceeded)
                }
    }

    /**
     * Get number of still pending task. Pending state means that task isn't finished yet (is still running or waiting
     * for opportunity to run).
     *
     * @return number of pending tasks
     */
    fun pendingCount(): Int {
        return trackTasks()
                .count { it.isActive }
    }

    /**
     * Get first pending task.
     *
     * @return first task available
     */
    fun firstPendingTrack(): ActionTask? {
        return trackTasks()
                .firstOrNull { it.isActive }
    }

    /**
     * Convert internal task list to list of track task.
     *
     * @return list of current tracking task
     */
    private fun trackTasks(): List<ActionTask> {
        // The copy lets callers iterate while the queue changes.
        return tasks.toList().filterIsInstance(ActionTask::class.java)
    }

    // ======== QUEUE STORAGE HANDLING ========

    /**
     * Saves current queue to disk.
     */
    fun save() {
        try {
            // prepare writer and write count
            val writer = ObjectWriter()
            val tasksSnapshot = this@TaskQueue.tasksSnapshot()
            // File layout: an int count, then for each task an int type tag (1 track, 2 scheduled)
            // followed by the object.
            writer.writeInt(tasksSnapshot.count { it is ActionTask || it is ScheduledTask })

            // write all tasks with compatible type
            for (task in tasksSnapshot) {
                val sb = when (task) {
                    is ActionTask -> 1
                    is ScheduledTask -> 2
                    else -> {
                        Logger4.d("saveQueueToStorage(), unknown type of task: $task")
                        continue
                    }
                }

                writer.writeInt(sb)
                writer.writeStorable(task)
            }

            // write whole data to disk
            FileUtils2.writeBytes(writer.toByteArray(), storageFile())
        } catch (e: Exception) {
            // Failures are only logged; callers never see an exception from save.
            Logger4.e(e, "saveQueueToStorage()")
        }
    }

    /**
     * Load queue from default storage.
     */
    private fun loadFromStorage() {
        // get file to read
        val data = FileUtils2.readBytes(storageFile())
        // A missing or empty file leaves the queue empty.
        if (data == null || data.isEmpty()) {
            return
        }

        try {
            // prepare reader and read count of waiting tasks
            val reader = ObjectReader(data)
            val count = reader.readInt()

            // read all tasks and add them to this queue
            for (i in 0 until count) {
                // get type of the task
                when (val type = reader.readInt()) {
                    // Type tags must match the ones written in save().
                    1 -> {
                        // read track task and add it to queue
                        val track = ActionTask()
                        track.readFrom(reader)
                        // Loads without per-task notifications. One notifyChanged follows the
                        // loop. Expired tasks are dropped here.
                        addTask(track, false, false)
                    }
                    2 -> {
                        // read scheduled task and add it to list
                        val calc = ScheduledTask()
                        calc.readFrom(reader)
                        addTask(calc, false, false)
                    }
                    else -> {
                        // unlisted type of task, skip data for this task
                        Logger4.d("saveQueueToStorage(), unknown type of task: $type")
                        // Skips this entry's data so the following entries stay aligned.
                        SerializableBase.skip(reader)
                    }
                }
            }

            // notify new situation
            TasksService.notifyTaskQueueChanged()
        } catch (e: Exception) {
            // Tasks read before the failure stay in the queue.
            Logger4.e(e, "loadQueueFromStorage()")
        }
    }

    /**
     * Get path to file with saved queue in /data/config/.
     *
     * @return target saved queue file
     */
    private fun storageFile(): File {
        // The path is relative to StorageRoot.WORK_DIR.
        return File(StorageRoot.root, "data/config/tasks.lb")
    }

    // CONNECTIVITY EVENTS

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: CompositeInlineList.OnNetworkChanged) {
        // Only paused track tasks resume. pauseBehavior 1 resumes on any connection and 2 only on
        // unmetered ones. Other values are never resumed here.
        for (task in tasks) {
            // test if we should unpause task
            if (task is ActionTask && task.state === Task.State.PAUSED) {
                // task should be processed on every connection
                if (task.pauseBehavior() == 1 && event.isOnline) {
                    task.setRestart(false)
                    // task should be processed only on unmetered connection
                } else if (task.pauseBehavior() == 2 && event.isOnline && event.isWifiConnected) {
                    task.setRestart(false)
                }
            }
        }
    }

    /**
     * Additional static methods for [TaskQueue] class.
     */
    companion object {
        const val MAX_TASKS = 8

        /** Singleton lock object.  */
        private val lock = Any()

        /** Current singleton instance.  */
        @Volatile
        private var instance: TaskQueue? = null

        /**
         * Get singleton instance of `TaskQueue` object.
         *
         * @return singleton instance
         */
        @JvmStatic
        fun getInstance(): TaskQueue {
            // The outer check skips locking once an instance exists. The inner check stops two
            // threads from both creating one.
            var result = instance
            if (result == null) {
                synchronized(lock) {
                    result = instance
                    if (result == null) {
                        result = TaskQueue()
                        instance = result
                    }
                }
            }
            return result!!
        }

        /**
         * Release current instance of `TaskQueue` class.
         */
        @JvmStatic
        fun release() {
            // onDestroy saves state, so the next getInstance reloads the queue from disk.
            synchronized(lock) {
                // call onDestroy event
                if (instance != null) {
                    instance!!.onDestroy()
                }

                // clear current instance
                instance = null
            }
        }

        /**
         * Order: lower state rank first. For two scheduled tasks, lower priorityLevel next. Then
         * higher priority first (5 before 2), and finally name ascending.
         */
        private fun compareTasks(a: Task, b: Task): Int {
            // by default compare by rank
            val rankA = a.state.priority
            val rankB = b.state.priority
            if (rankA < rankB) return -1
            if (rankA > rankB) return 1

            // if the same rank, compare by priority level
            if (a is ScheduledTask && b is ScheduledTask) {
                val plA = a.priorityLevel()
                val plB = b.priorityLevel()
                if (plA < plB) return -1
                if (plA > plB) return 1
            }

            // if have the same priority level, compare by priority field
            if (a.priority() < b.priority()) return 1
            if (a.priority() > b.priority()) return -1
            return a.title.compareTo(b.title)
        }
    }
}
