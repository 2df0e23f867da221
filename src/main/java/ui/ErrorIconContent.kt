/*
 * Composable body that draws the core exclamation-circle drawable at IconSize.MEDIUM; the scope
 * and writeStatus arguments are not used.
 */
package ui

import androidx.compose.runtime.Composer

import o.benchmark
import o.flush
import kotlin.jvm.internal.Lambda

internal object ErrorIconContent : Lambda<Unit>(
    4
), Function4<flush, benchmark.CustomActionResultReceiver.write, Composer, Int, Unit> {

    override fun invoke(
        scope: flush,
        writeStatus: benchmark.CustomActionResultReceiver.write,
        context: Composer,
        changed: Int
    ) {
        // Masking changed with 0x51 and getting 16, while the composer is skipping, is the only
        // case that skips drawing.
        if (changed and 0x51 != 16 || !context.skipping) {
            IconComposables.Icon(
                IconSource.Resource(com.dradenia.android.library.core.R.drawable.ic_exclamation_circle),
                IconSize.MEDIUM,
                null,
                null,
                context,
                48,
                12
            )
        } else {
            // Skipping jumps to the group end so the icon drawn earlier stays.
            context.skipToGroupEnd()
        }
    }
}
