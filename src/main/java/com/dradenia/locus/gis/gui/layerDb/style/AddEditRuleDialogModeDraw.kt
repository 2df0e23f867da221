package com.dradenia.locus.gis.gui.layerDb.style

import lib.StylePreview
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.Color

/**
 * Lets the given mode draw its preview with the given value.
 */
internal class AddEditRuleDialogModeDraw(
    private val mode: StylePreview.Mode,
    private val value: Color
    ) : (DrawScope) -> Unit {
    
    /**
     * The converter is built on each call so it always uses the current detail.
     */
    override fun invoke(detail: DrawScope) {
        mode.draw(
            detail,
            value,
            AddEditRuleDialogModeDpToPx(detail)
        )
    }
}
