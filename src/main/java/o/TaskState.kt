package o

/**
 * State of a task whose result is a [T]: not started, running, done with its result, failed.
 */
sealed class TaskState<out T> {

    object Idle : TaskState<Nothing>()

    object Loading : TaskState<Nothing>()

    class Success<T>(val result: T) : TaskState<T>()

    class Failure(val error: Throwable?) : TaskState<Nothing>()

    /** Step report of a running task (as a start page shows it): its [message], [progress] in percent. */
    class Progress(val message: CharSequence, val progress: Int)

    /** Report of a task that ended. */
    object Done
}
