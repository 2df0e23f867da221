package o

import app.Logger4
import org.greenrobot.eventbus.EventBus

/**
 * Queue of the app's background tasks. Added tasks wait until TasksService runs them, one after
 * another, in the order they were added.
 */
class TaskManager private constructor() {

    private val tasks = ArrayList<BackgroundTask>()

    /**
     * Add [task] to the queue and let TasksService run it.
     */
    fun addTask(task: BackgroundTask) {
        Logger4.d("TaskManager", "addTask($task)")
        synchronized(tasks) {
            tasks.add(task)
        }
        EventBus.getDefault().post(FocusTypes.TaskUpdateEvent(task))
        TasksService.notifyTaskQueueChanged()
    }

    /** Copy of the queued tasks, in queue order. */
    fun getTasks(): List<BackgroundTask> = synchronized(tasks) { tasks.toList() }

    /** Number of queued tasks. */
    fun taskCount(): Int = synchronized(tasks) { tasks.size }

    /** Remove [task] from the queue. */
    fun removeTask(task: BackgroundTask) {
        synchronized(tasks) {
            tasks.remove(task)
        }
        EventBus.getDefault().post(FocusTypes.TaskUpdateEvent(task))
    }

    /**
     * Mark waiting tasks that can't run (no action) as invalid, so the queue doesn't stop on them.
     */
    fun checkQueue() {
        for (task in getTasks()) {
            if (task.state == QueueItem.TaskState.WAITING && task.action == null) {
                task.changeState(QueueItem.TaskState.FINISHED_INVALID)
            }
        }
    }

    /**
     * First task that is not done (waiting or running), `null` when nothing is left to run.
     */
    fun getNextTask(): BackgroundTask? = getTasks().firstOrNull {
        it.state == QueueItem.TaskState.WAITING || it.state == QueueItem.TaskState.RUNNING
    }

    /** Short info about the queue: "done / all" tasks. */
    fun getQueueInfo(): CharSequence {
        val all = getTasks()
        val done = all.count {
            it.state != QueueItem.TaskState.WAITING && it.state != QueueItem.TaskState.RUNNING
        }
        return "$done / ${all.size}"
    }

    /**
     * Task of the queue: runs its [action] once.
     */
    class BackgroundTask(name: CharSequence, action: BaseAction?) : QueueItem(name) {

        /** Work of this task. */
        var action: BaseAction? = action
            private set

        /** `true` to remove the task from the queue once it ends with success. */
        var isRemoveOnSuccess: Boolean = false

        /** Result text (success message or error) after the task ended. */
        var message: CharSequence = ""
            private set

        /** Progress of the running task in percent, -1 when unknown. */
        var progress: Int = -1
            private set

        init {
            action?.setTask(this)
        }

        /** Icon of the task in the tasks list. */
        var icon: Int = com.dradenia.locus.core.R.drawable.ic_synchronize

        /** Text under the task's title in the tasks list. */
        var description: CharSequence = ""

        /** Work of this task, which may set a button in the task's row. */
        val actionHandler: BaseAction?
            get() = action

        /** Run the action and set the state from its result. */
        fun execute() {
            val action = this.action
            if (action == null) {
                changeState(TaskState.FINISHED_INVALID)
                return
            }
            changeState(TaskState.RUNNING)
            try {
                action.paused = false
                val newResult = action.execute()
                val result = newResult?.result ?: action.executeOld() ?: ErrorResult.create()
                message = if (result.isSuccess) result.message else result.message.ifEmpty { "${result.code}" }
                when {
                    action.paused -> changeState(TaskState.PAUSED)
                    newResult?.state != null -> {
                        progress = newResult.progress
                        changeState(newResult.state)
                    }
                    result.isSuccess -> changeState(TaskState.FINISHED_SUCCESS)
                    else -> changeState(TaskState.FINISHED_FAILED)
                }
            } catch (e: Exception) {
                Logger4.e(e, "TaskManager", "execute(), task: $this")
                changeState(TaskState.FINISHED_FAILED)
            }
        }

        /** Progress of the running task: [text] and [percent]. */
        fun setProgress(text: CharSequence, percent: Int) {
            progress = percent
            EventBus.getDefault().post(FocusTypes.TaskProgress(FocusTypes.TaskProgress.Progress(percent, text)))
        }

        internal fun changeState(state: TaskState) {
            this.state = state
            EventBus.getDefault().post(FocusTypes.TaskUpdateEvent(this))
        }
    }

    companion object {

        private val instance = TaskManager()

        /** The app's queue. */
        @JvmStatic
        fun getInstance(): TaskManager = instance

        /** Same as [getInstance]. */
        @JvmStatic
        fun instance(): TaskManager = instance
    }
}
