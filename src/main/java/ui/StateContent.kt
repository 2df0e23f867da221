/*
 * Exposes three untracked composable lambdas, each under a fixed key: the loading background and
 * loading indicator bodies share the read-status signature, and the error icon body takes the
 * write status.
 */
package ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

import o.benchmark
import o.flush

object StateContent {

    val writeLambda = composableLambdaInstance(
        458648515, false,
        LoadingBackgroundContent
    ) as Function4<flush, benchmark.CustomActionResultReceiver.read, Composer, Int, Unit>

    val remoteLambda = composableLambdaInstance(
        -426087292, false,
        LoadingIndicatorContent
    ) as Function4<flush, benchmark.CustomActionResultReceiver.read, Composer, Int, Unit>

    val iconLambda = composableLambdaInstance(
        582910505, false,
        ErrorIconContent
    ) as Function4<flush, benchmark.CustomActionResultReceiver.write, Composer, Int, Unit>
}
