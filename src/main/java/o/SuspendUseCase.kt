package o

/**
 * One task of the application's domain (load, buy, check), run from a coroutine.
 *
 * @param P parameters of the task
 * @param R result of the task
 */
abstract class SuspendUseCase<in P, out R> {

    /** Run the task with [params]. */
    abstract suspend fun execute(params: P): R
}
