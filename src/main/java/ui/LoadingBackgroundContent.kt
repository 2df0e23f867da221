/*
 * Composable body that combines the modifier from isVisible.read(Modifier) with a value taken from
 * setSafeBrowsingAllowlist and hands the result to isRound; scope and readStatus are ignored.
 */
package ui

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

import o.BoxChildDataElement
import o.benchmark
import o.flush
import o.isRound
import o.isVisible
import o.setSafeBrowsingAllowlist
import kotlin.jvm.internal.Lambda

internal object LoadingBackgroundContent : Lambda<Unit>(
    4
), Function4<flush, benchmark.CustomActionResultReceiver.read, Composer, Int, Unit> {

    override fun invoke(
        scope: flush,
        readStatus: benchmark.CustomActionResultReceiver.read,
        context: Composer,
        changed: Int
    ) {
        // As in the other bodies, only a masked changed value of 16 while skipping avoids emitting
        // content.
        if (changed and 0x51 != 16 || !context.skipping) {
            // The second value is read from the composer with the integer 6 before being passed
            // in.
            val space = BoxChildDataElement.RemoteActionCompatParcelizer(
                isVisible.read(Modifier),
                setSafeBrowsingAllowlist.RemoteActionCompatParcelizer.`MediaBrowserCompat$CustomActionResultReceiver`(
                    context,
                    6
                ).`MediaBrowserCompat$CustomActionResultReceiver`()
            )
            // The composed value is handed over with 0 as the trailing integer.
            isRound.`MediaBrowserCompat$CustomActionResultReceiver`(
                space,
                context,
                0
            )
        } else {
            context.skipToGroupEnd()
        }
    }
}
