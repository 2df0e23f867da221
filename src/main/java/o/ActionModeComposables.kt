/*
 * Holds a shared composable lambda that draws nothing when invoked.
 */
package o

import androidx.compose.runtime.Composable

object ActionModeComposables {
    // Empty content
    val emptyContent: @Composable () -> Unit = {}
}
