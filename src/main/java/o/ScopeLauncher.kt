/*
 * Starts coroutines on one object-wide scope backed by a SupervisorJob, so a failing launch does
 * not cancel the others. Each launch wraps its block in supervisorScope, while runDefault suspends
 * the caller, runs the block on the Default dispatcher and returns its result.
 */
package o

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext

/**
 * Global object for launching coroutines in individual [CoroutineDispatcher].
 */
object ScopeLauncher {

    private val scope = CoroutineScope(SupervisorJob())

    // default dispatcher
    fun launchDefault(block: suspend CoroutineScope.() -> Unit) {
        launchWith(scope, Dispatchers.Default, block)
    }

    // IO dispatcher
    fun launchIo(block: suspend CoroutineScope.() -> Unit) {
        launchWith(scope, Dispatchers.IO, block)
    }

    // main dispatcher
    fun launchMain(block: suspend CoroutineScope.() -> Unit) {
        launchWith(scope, Dispatchers.Main, block)
    }

    // current scope
    fun launchIn(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit) {
        // Uses the caller's scope, so cancelling that scope cancels the job, but the block still
        // runs on Dispatchers.Default rather than the caller's dispatcher.
        launchWith(scope, Dispatchers.Default, block)
    }

    suspend fun <T> runDefault(block: suspend CoroutineScope.() -> T) : T {
        return runWith(Dispatchers.Default, block)
    }

    // HELPER METHODS //

    // launch job, block runs inside a supervisor scope
    private fun launchWith(scope: CoroutineScope, context: CoroutineContext,
            block: suspend CoroutineScope.() -> Unit) {

        scope.launch(context) {
            // Coroutines started inside the block fail independently of one another, and the
            // launched job completes only after all of them finish.
            supervisorScope {
                block()
            }
        }
    }

    // run job with dispatcher
    private suspend fun <T> runWith(context: CoroutineContext,
            block: suspend CoroutineScope.() -> T) : T {

        return withContext(context) {
            block()
        }
    }
}
