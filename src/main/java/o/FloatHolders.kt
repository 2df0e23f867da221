package o

import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState

/**
 * Creates a [ScrollableState] backed by the given [function].
 */
public fun floatHolder(function: (Float) -> Float): ScrollableState =
    ScrollableState(function)

/**
 * Remembers a [ScrollableState] that always calls the latest [function]
 * passed to this composable.
 */
@Composable
@Suppress("ComposableNaming")
public fun rememberFloatHolder(function: (Float) -> Float): ScrollableState {
    // The holder is built once and reads functionState at call time, so a newer function applies
    // without recreating it.
    val functionState = rememberUpdatedState(function)
    return remember() { floatHolder { functionState.value(it) } }
}
