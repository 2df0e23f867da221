package o

/**
 * Item of the tasks queue: a named piece of work and its state.
 */
open class QueueItem(var name: CharSequence) {

    /** States of a queued item. */
    enum class TaskState {
        /** Added to the queue, not started yet. */
        WAITING,
        /** Running now. */
        RUNNING,
        /** Stopped, waits to be started again. */
        PAUSED,
        /** Done with success. */
        FINISHED_SUCCESS,
        /** Done with an error. */
        FINISHED_FAILED,
        /** Can't run, its content is not valid. */
        FINISHED_INVALID
    }

    /** Current state. */
    @Volatile
    var state: TaskState = TaskState.WAITING

    /** Same as [name]. */
    val title: CharSequence
        get() = name

    override fun toString(): String = "${javaClass.simpleName}[$name, $state]"
}
