package o

/**
 * State of a task whose result is a [T]: not started, running, done with its result, failed.
 */
sealed class TaskState<out T> {

    object Idle : TaskState<Nothing>()

    object Loading : TaskState<Nothing>()

    class Success<T>(val result: T) : TaskState<T>()

    class Failure(val error: Throwable?) : TaskState<Nothing>()
}
