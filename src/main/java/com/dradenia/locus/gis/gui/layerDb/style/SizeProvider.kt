/*
 * Converts the shared integer state to a Long size and boxes it, supplying the filled circle
 * icon's size.
 */
package com.dradenia.locus.gis.gui.layerDb.style

import shared.ComposeContext
import androidx.compose.runtime.MutableState
import shared.SizeBox
import shared.SizeConverter

internal class SizeProvider(
    private val sizes: MutableState<kotlin.Int>
): (ComposeContext, kotlin.Int) -> Any {

    override fun invoke(p1: ComposeContext, p2: kotlin.Int): Any = SizeBox.box(getSize(p1, p2))

    fun getSize(code: ComposeContext, i: kotlin.Int): Long {
        // Each startGroup needs its matching endGroup, so keep the conversion between them.
        code.startGroup(327337486)
        val size = SizeConverter.convert(sizes.value)
        code.endGroup()
        return size
    }
}
