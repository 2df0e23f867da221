/*
 * Emits no UI; its only work is letting a skipping composer jump to the group end.
 */
package app

import androidx.compose.runtime.Composer


/**
 * Composable content without any output.
 */
internal object EmptyContentLambda : (Composer, Int) -> Unit {

    override fun invoke(code: Composer, changed: Int) {
        if ((changed and 0xb) == 2 && code.skipping) {
            code.skipToGroupEnd()
        }
    }
}
