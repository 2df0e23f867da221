package o

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Base class for task handlers that execute asynchronous tasks.
 *
 * Runs [perform] on the dispatcher returned by [dispatcher].
 *
 * @param P the type of the parameters required for the task to execute.
 * @param R the type of the result returned by the task.
 */
abstract class TaskHandler<P, R> {
    /**
     * Returns the dispatcher on which the task should be executed.
     */
    protected open fun dispatcher(): CoroutineDispatcher = DispatcherHolder.get()

    /**
     * Executes the task with the given parameters.
     *
     * @param params the parameters required for the task execution.
     * @return the outcome of the task execution.
     */
    suspend fun execute(params: P): Outcome<R> = withContext(this.dispatcher()) {
        // withContext suspends the caller until perform returns on the chosen dispatcher, and
        // exceptions from perform propagate to the caller. Calling perform directly skips the
        // dispatcher switch.
        perform(params)
    }

    /**
     * Performs the task with the given parameters.
     *
     * @param params the parameters required for the task execution.
     * @return the outcome of the task execution.
     */
    abstract suspend fun perform(params: P): Outcome<R>
}
