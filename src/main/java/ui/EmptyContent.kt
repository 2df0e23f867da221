/*
 * Holds one untracked composable lambda with key 994048597 that wraps EmptyContentLambda.
 */
package ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance


object EmptyContent {

    val listenerLambda = composableLambdaInstance(
        994048597, false,
        EmptyContentLambda
    ) as Function2<Composer, Int, Unit>
}
