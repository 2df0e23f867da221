package app

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/** Scope of the sensor connections: blocking reads run on the IO threads. */
private val sensorScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

/**
 * Run [block] in the background, on the IO threads.
 */
fun launchCoroutine(block: suspend CoroutineScope.() -> Unit): Job {
    return sensorScope.launch(block = block)
}
