package o

/**
 * Error with which a task failed: what went wrong and, if known, the exception behind it.
 *
 * @property message description of the failure
 * @property cause exception that made the task fail, `null` if none
 */
class TaskError(val message: String, val cause: Throwable? = null) {

    override fun toString(): String = "TaskError [message: $message, cause: $cause]"
}
