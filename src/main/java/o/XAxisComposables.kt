/*
 * Holds one composable lambda, created once with a fixed key, whose body emits nothing.
 */
package o

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

object XAxisComposables {

    // composable lambda without any content
    internal var lambda: (Composer, Int) -> Unit = composableLambdaInstance(
        -1131826196, false) { composer: Composer, changed: Int ->
        if ((changed and 11 == 2 && composer.skipping)) {
            // Reached only when changed and 11 equals 2 and composer.skipping is true.
            composer.skipToGroupEnd()
        }
    } as (Composer, Int) -> Unit
}
