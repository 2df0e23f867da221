/*
 * Coroutine context element, found through its Key companion, whose withFrame suspends and returns
 * onFrame's result.
 */
package o

import kotlin.coroutines.CoroutineContext

interface FrameTimeSource : CoroutineContext.Element {
    companion object Key : CoroutineContext.Key<FrameTimeSource>

    suspend fun <R> withFrame(onFrame: (Long) -> R): R
}
