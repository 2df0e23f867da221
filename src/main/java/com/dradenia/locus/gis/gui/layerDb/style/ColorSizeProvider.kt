/*
 * Converts the shared integer state to a Long size and boxes it, for the outlined circle button.
 */
package com.dradenia.locus.gis.gui.layerDb.style

import shared.ComposeContext
import androidx.compose.runtime.MutableState
import shared.SizeBox
import shared.SizeConverter

internal class ColorSizeProvider(
    private val sizes: MutableState<kotlin.Int>
): (ComposeContext, kotlin.Int) -> Any {

    override fun invoke(p1: ComposeContext, p2: kotlin.Int): Any = SizeBox.box(getSize(p1, p2))

    fun getSize(code: ComposeContext, i: kotlin.Int): Long {
        // startGroup and endGroup must stay paired around the state read and conversion.
        code.startGroup(-1402599139)
        val size = SizeConverter.convert(sizes.get())
        code.endGroup()
        return size
    }
}
