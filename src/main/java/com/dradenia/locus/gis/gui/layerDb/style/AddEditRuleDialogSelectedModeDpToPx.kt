package com.dradenia.locus.gis.gui.layerDb.style

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.graphics.drawscope.DrawScope

/**
 * Converts a dp value with the given [detail].
 */
internal class AddEditRuleDialogSelectedModeDpToPx(
    private val detail: DrawScope
    ) : (Dp) -> Float? {
    
    /**
     * Only the numeric dp value is passed, so the unit is dropped.
     */
    override fun invoke(dp: Dp): Float? = with(detail) { dp.toPx() }
}
