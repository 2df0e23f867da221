package app

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Coroutines of the application, bound to the application's life.
 */
object CoroutineUtils {

    // scope of the application on the main thread
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Launch the block on the main thread.
     */
    fun launch(block: suspend CoroutineScope.() -> Unit): Job = scope.launch(block = block)
}
