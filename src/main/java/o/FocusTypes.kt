package o

/**
 * Plain holders for focus and touch-mode items. The Empty classes carry no state.
 */
class FocusTypes {
    class FocusableReader(
        val focusable: FocusableItem
    )

    class FocusableWrapper(
        val focusable: FocusableItem
    )

    class FocusableHolder(
        private val focusable: FocusableItem
    )

    class ModeHolder(
        val mode: TouchModeItem
    )

    class Empty1
    class Empty2
    class Empty3

    /** Posted by TasksService when the service starts. */
    class ServiceStarted

    /** Posted by TasksService when the service stops. */
    class ServiceStopped

    /** Progress of the running queued task: [percent] < 0 hides the bar, 0 is indeterminate. */
    class TaskProgress(val progress: Progress) {
        class Progress(val percent: Int, val message: CharSequence)
    }

    /** Posted when a queued task changed its state. */
    open class TaskUpdateEvent(val item: app.BaseTask)

    /** Posted by the tasks queue when a task was added. */
    class TaskAdded(item: app.BaseTask) : TaskUpdateEvent(item)

    /** Posted by the tasks queue when a task was removed. */
    class TaskRemoved(item: app.BaseTask) : TaskUpdateEvent(item)

    /** Posted when a task ([app.BaseTask]) changed its state. */
    class TaskStateChanged(val task: app.BaseTask)
}
