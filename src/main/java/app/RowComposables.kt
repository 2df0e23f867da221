package app

import androidx.compose.runtime.Composable
import o.getSystemGestureInsets

/**
 * Shared composable lambda with empty content.
 */
object RowComposables {
    /**
     * One shared empty lambda for callers that need no row content.
     */
    val rowLambda: @Composable getSystemGestureInsets.() -> Unit = {}
}
