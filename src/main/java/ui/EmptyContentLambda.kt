package ui

import androidx.compose.runtime.Composer

import kotlin.jvm.internal.Lambda

internal object EmptyContentLambda : Lambda<Unit>(
    2
), Function2<Composer, Int, Unit> {

    override fun invoke(
        context: Composer,
        changed: Int
    ) {
        // Draws nothing; only skips the group when nothing changed
        if (changed and 0xB == 2 && context.skipping) {
            // With mask 0xB, changed = 2 gives 2 and may skip here, while changed = 3 gives 3 and
            // never does.
            context.skipToGroupEnd()
        }
    }
}
