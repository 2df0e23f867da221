/*
 * Coroutine scope over a given context whose close() cancels that context, so closing it cancels
 * the scope's coroutines.
 */
package app

import java.io.Closeable
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/**
 * Coroutine scope that cancels its context when closed.
 */
class CloseableScope(
    private val context: CoroutineContext
) : Closeable, CoroutineScope {

    override val coroutineContext: CoroutineContext
        get() = context

    override fun close() {
        coroutineContext.cancel()
    }

}
