package o

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Callback of the tasks queue dialog: fills the dialog with the tasks of the queue
 * ([TaskQueue]) while it is shown, follows their changes, and removes the tasks the user takes
 * off the list.
 */
open class TasksQueueCallback : Presenter<TasksQueueDialog>() {

    // tasks the dialog lists now
    private val shown = HashSet<app.BaseTask>()

    override fun onTakeView(view: TasksQueueDialog) {
        EventBus.getDefault().register(this)
        load()
    }

    override fun onDropView() {
        EventBus.getDefault().unregister(this)
    }

    private fun load() {
        val dialog = view ?: return
        val tasks = TaskQueue.getInstance().tasksSnapshot()
        shown.clear()
        shown.addAll(tasks)
        if (tasks.isEmpty()) {
            dialog.updateLayout()
        } else {
            dialog.updateTasks(tasks, null)
        }
    }

    /** A listed task changed its state (a queued task's state changes are told by this event). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: FocusTypes.TaskStateChanged) = onEvent(FocusTypes.TaskUpdateEvent(event.task))

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: FocusTypes.TaskUpdateEvent) {
        val dialog = view ?: return
        val task = event.item
        val tasks = TaskQueue.getInstance().tasksSnapshot()
        when {
            // gone from the queue
            !tasks.contains(task) -> if (shown.remove(task)) dialog.removeTask(task)
            // state or progress of a listed task
            shown.contains(task) -> dialog.updateTasks(tasks, task)
            // new task
            else -> load()
        }
    }

    /**
     * The user removed [task] from the list ([reason]): it leaves the queue, unless it may not be
     * removed now; `false` when it stays.
     */
    open fun swipe(task: app.BaseTask, reason: RemoveReason): Boolean {
        if (task !is ActionTask || task.state.access == app.BaseTask.Access.DISABLED) {
            return false
        }
        TaskQueue.getInstance().removeTask(task, reason)
        return true
    }
}
