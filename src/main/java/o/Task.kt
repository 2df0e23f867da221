/*
 * Base for units of work that may carry a TaskEntity, run through execute and end through finish;
 * by default a task is neither skippable nor repeatable.
 */
package o

internal abstract class Task {
    var entity: TaskEntity? = null

    open fun isSkippable(): Boolean {
        return false
    }

    abstract fun execute(environment: Environment, payload: Payload, delay: Long)

    open fun isRepeatable(): Boolean {
        return false
    }

    abstract fun finish()
}
