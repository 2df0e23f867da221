/*
 * Holds four composable lambdas that render nothing, each created once with its own fixed key and
 * with tracking turned off. Callers can reuse one shared instance instead of allocating a new
 * empty lambda. Each body only checks whether it may skip its group, and otherwise returns without
 * emitting anything.
 */
package o

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

object ComposableSingletons {

    /** Empty composable lambda. */
    val lambda1: (Composer, Int) -> Unit = composableLambdaInstance(1519764251, false) { code: Composer, i: Int ->
        if ((i and 11) == 2 && code.skipping) {
            // The group is skipped only when the masked change flags equal 2 and the composer
            // reports that it is skipping.
            code.skipToGroupEnd()
        }
    } as (Composer, Int) -> Unit

    /** Empty composable lambda. */
    val lambda2: (Composer, Int) -> Unit = composableLambdaInstance(836907051, false) { code: Composer, i: Int ->
        if ((i and 11) == 2 && code.skipping) {
            code.skipToGroupEnd()
        }
    } as (Composer, Int) -> Unit

    /** Empty composable lambda. */
    val lambda3: (Composer, Int) -> Unit = composableLambdaInstance(-297736342, false) { code: Composer, i: Int ->
        if ((i and 11) == 2 && code.skipping) {
            code.skipToGroupEnd()
        }
    } as (Composer, Int) -> Unit

    /** Empty composable lambda. */
    val lambda4: (Composer, Int) -> Unit = composableLambdaInstance(1545895435, false) { code: Composer, i: Int ->
        if ((i and 11) == 2 && code.skipping) {
            code.skipToGroupEnd()
        }
    } as (Composer, Int) -> Unit
}
