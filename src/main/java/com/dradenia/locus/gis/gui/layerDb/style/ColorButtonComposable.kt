/*
 * Renders an outlined circle icon button whose size comes from the shared integer state through a
 * new ColorSizeProvider.
 */
package com.dradenia.locus.gis.gui.layerDb.style

import shared.ComposeContext
import shared.IconButton
import shared.IconSpec
import androidx.compose.runtime.MutableState

internal class ColorButtonComposable(
    private val sizes: MutableState<kotlin.Int>
): (ComposeContext, kotlin.Int) -> Unit {

    override fun invoke(code: ComposeContext, i: kotlin.Int) {
        // nothing changed since the last pass, skip the content
        if ((i and 0xb) == 2 && code.isSkipping()) {
            code.skipToGroupEnd()
            return
        }
        IconButton.render(
            IconSpec.Resource(com.dradenia.locus.core.R.drawable.ic_circle_outline, ColorSizeProvider(sizes)),
            null, null, null, code, IconSpec.Resource.STABILITY, 14
        )
    }
}
