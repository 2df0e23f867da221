package app

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.RowScope

/**
 * Shared composable lambda with empty content.
 */
object RowComposables {
    /**
     * One shared empty lambda for callers that need no row content.
     */
    val rowLambda: @Composable RowScope.() -> Unit = {}
}
