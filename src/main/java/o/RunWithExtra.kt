package o

import kotlin.coroutines.coroutineContext

/**
 * With a FramePolicy in the coroutine context, the block runs inside its invokeWith.
 */
suspend fun <R> runWithExtra(block: (Long) -> R): R {
    val extra = coroutineContext[FramePolicy]
    return if (extra != null) {
        extra.invokeWith {
            withFrameTime(block)
        }
    } else {
        withFrameTime(block)
    }
}
