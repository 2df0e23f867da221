package o

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Creates a [FloatHolder] backed by the given [function].
 */
public fun floatHolder(function: (Float) -> Float): FloatHolder =
    WrappedComposition(function) as FloatHolder

/**
 * Remembers a [FloatHolder] that always calls the latest [function]
 * passed to this composable.
 */
@Composable
@Suppress("ComposableNaming")
public fun rememberFloatHolder(function: (Float) -> Float): FloatHolder {
    // The holder is built once and reads functionState at call time, so a newer function applies
    // without recreating it.
    val functionState = rememberFunctionState(function)
    return remember() { floatHolder { functionState.function(it) } }
}
