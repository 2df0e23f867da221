package o

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Scope of the application's coroutines that live as long as the application.
 */
object CoroutineLauncher {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /** Runs [block] on the main thread; a failing block does not cancel the others. */
    fun launchOnMain(block: suspend CoroutineScope.() -> Unit): Job = scope.launch(block = block)
}
