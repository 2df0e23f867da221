/*
 * Holds two cached composable lambdas with fixed keys, created untracked. Each draws its content
 * unless recomposition can be skipped, in which case it skips to the end of its group. The first
 * draws nothing and the second calls ContentBody.
 */
package o

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

object PreferenceComposables {

    var lambda_670706074: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            key = 670706074,
            tracked = false,
            block = { it: Composer, i: Int ->
                if (i and 0xb != 0x2 || !it.skipping) {
                } else {
                    it.skipToGroupEnd()
                }
            },
        ) as Function2<Composer, Int, Unit>

    var lambda_792107284: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            key = -792107284,
            tracked = false,
            block = { composer: Composer, i: Int ->
                if (i and 0xb != 0x2 || !composer.skipping) {
                    // Runs unless the flags masked with 0xb equal 2 and the composer is skipping.
                    ContentBody(composer, 0)
                } else {
                    composer.skipToGroupEnd()
                }
            },
        ) as Function2<Composer, Int, Unit>
}
