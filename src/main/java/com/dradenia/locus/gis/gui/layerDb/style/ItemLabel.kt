/*
 * Composable content that takes a list and uses only the entry at the pager state's current value,
 * as read through pagerState.write(). It passes that entry with Modifier into one
 * submitReceiptVerificationFailureMetrics.write call, then passes the result, with the composer,
 * into a second call of the same name.
 */
package com.dradenia.locus.gis.gui.layerDb.style

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

import o.AudioAttributesCompatParcelizer
import o.aYS
import o.aZr
import o.submitExceptionMetrics
import o.submitReceiptVerificationFailureMetrics

internal class ItemLabel(private val pagerState: AudioAttributesCompatParcelizer) :
    aZr(3), aYS<List<submitExceptionMetrics>, Composer, Int, Unit> {

    override fun RemoteActionCompatParcelizer(
        list: List<submitExceptionMetrics>,
        composer: Composer,
        changed: Int
    ): Unit {
        // Indexing throws IndexOutOfBoundsException when pagerState.write() is not a valid
        // position, for example 3 for a list of three entries.
        submitReceiptVerificationFailureMetrics.write.IconCompatParcelizer(
            submitReceiptVerificationFailureMetrics.write.IconCompatParcelizer(Modifier,
                list[pagerState.write()]),
            0.0f, 0.0f, 0L, null, composer,
            submitReceiptVerificationFailureMetrics.IconCompatParcelizer shl 15, 30
        )
        return Unit
    }
}
