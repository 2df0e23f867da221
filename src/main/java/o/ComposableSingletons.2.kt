/*
 * Holds one cached composable lambda that renders ScopeContent for a given Scope, and skips that
 * work when Compose reports nothing has changed.
 */
package o

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

object ComposableSingletons {
    var instance: Function3<Scope, Composer, Int, Unit> = composableLambdaInstance(-1692951203, false) { scope: Scope, composer: Composer, changed: Int ->
        var changed = changed
        // The scope's change bits are unset here, so ask the composer and record 4 if it changed
        // or 2 if not.
        if ((changed and 14) == 0) {
            changed = changed or if (composer.changed(scope)) 4 else 2
        }
        // If the scope is unchanged and the composer is skipping, the previous output is kept
        // instead of rendering again.
        if (changed and 91 == 18 && composer.skipping) {
            composer.skipToGroupEnd()
        }
        else {
            ScopeContent.Render(
                scope,
                null,
                null,
                null,
                null,
                null,
                0f,
                null,
                composer,
                changed and 14,
                127
            )
        }
    } as Function3<Scope, Composer, Int, Unit>

    fun lambda() = instance
}
