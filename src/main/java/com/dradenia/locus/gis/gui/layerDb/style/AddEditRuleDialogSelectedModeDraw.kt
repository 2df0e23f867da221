package com.dradenia.locus.gis.gui.layerDb.style

import androidx.compose.runtime.MutableState
import o.StylePreview
import o.VoucherDetail
import o.getRefundedLoCoinMicros

/**
 * Lets the currently selected mode draw its preview with the given value.
 */
internal class AddEditRuleDialogSelectedModeDraw(
    private val mode: MutableState<StylePreview.Mode>,
    private val value: getRefundedLoCoinMicros
    ) : (VoucherDetail) -> Unit {
    
    /**
     * mode.value is read at draw time, so a remembered callback draws whichever mode is selected
     * now.
     */
    override fun invoke(detail: VoucherDetail) {
        mode.value.draw(
            detail,
            value,
            AddEditRuleDialogSelectedModeDpToPx(detail)
        )
    }
}
