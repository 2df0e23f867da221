package o

/**
 * Work that a task dialog ([PressureDialog]) runs off the main thread. [start] runs until the
 * result is there (or the work is cancelled) and reports progress through its [TaskHandle].
 */
abstract class ResultLoader<T> {

    /** The progress has no known end. */
    open val isIndeterminate: Boolean
        get() = false

    /** Progress value of the finished work. */
    open val maxProgress: Int
        get() = 100

    /** The work goes on while its dialog is shown again (after a configuration change). */
    open val keepAlive: Boolean
        get() = false

    @Volatile
    var isCancelled = false
        private set

    /** Run the work; returns when it is done or cancelled. */
    abstract fun start(task: TaskHandle)

    /** Stop the work. */
    open fun cancel() {
        isCancelled = true
    }

    /** Make the loader ready to start again. */
    abstract fun reset()
}
