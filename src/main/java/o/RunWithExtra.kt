package o

import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.platform.InfiniteAnimationPolicy
import kotlin.coroutines.coroutineContext

/**
 * With an InfiniteAnimationPolicy in the coroutine context, the block runs inside its
 * onInfiniteOperation.
 */
suspend fun <R> runWithExtra(block: (Long) -> R): R {
    val extra = coroutineContext[InfiniteAnimationPolicy]
    return if (extra != null) {
        extra.onInfiniteOperation {
            withFrameNanos(block)
        }
    } else {
        withFrameNanos(block)
    }
}
