/*
 * Composable content that hands the mode now in the shared mode state, along with a fixed color,
 * to a four-argument content function.
 */
package com.dradenia.locus.gis.gui.layerDb.style

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import lib.StylePreview
import androidx.compose.ui.graphics.Color

/**
 * Composable content passing the currently selected mode and value to [content].
 */
internal class AddEditRuleDialogSelectedModeContent(
    private val content: (StylePreview.Mode, Color, Composer, Int) -> Unit,
    private val mode: MutableState<StylePreview.Mode>,
    private val value: Color,
    private val flags: Int
    ) : (Composer, Int) -> Unit {
    
    override fun invoke(composer: Composer, changed: Int) {
        if ((changed and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // The mode is read on each call rather than captured. Only the masked part of the stored
        // flags is passed on as the changed flags.
        content.invoke(mode.value, value, composer, flags and 0x380)
    }
}
