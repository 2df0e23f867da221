/*
 * Holds shared composable lambdas: two that emit nothing and one that calls Visibility on a
 * setPrecomputedText receiver.
 */
package app

import androidx.compose.runtime.Composable
import o.setPrecomputedText

/**
 * Shared composable lambdas.
 */
object ComposableCache {
    val startLambda: @Composable () -> Unit = {}

    val endLambda: @Composable () -> Unit = {}

    val contentLambda: @Composable setPrecomputedText.() -> Unit = {
        Visibility()
    }
}
