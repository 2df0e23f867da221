package com.dradenia.locus.gis.gui.layerDb.style

import androidx.compose.runtime.MutableState
import lib.StylePreview
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.Color

/**
 * Lets the currently selected mode draw its preview with the given value.
 */
internal class AddEditRuleDialogSelectedModeDraw(
    private val mode: MutableState<StylePreview.Mode>,
    private val value: Color
    ) : (DrawScope) -> Unit {
    
    /**
     * mode.value is read at draw time, so a remembered callback draws whichever mode is selected
     * now.
     */
    override fun invoke(detail: DrawScope) {
        mode.value.draw(
            detail,
            value,
            AddEditRuleDialogSelectedModeDpToPx(detail)
        )
    }
}
