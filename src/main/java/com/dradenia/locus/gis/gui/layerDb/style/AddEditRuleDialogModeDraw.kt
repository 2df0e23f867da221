package com.dradenia.locus.gis.gui.layerDb.style

import o.StylePreview
import o.VoucherDetail
import o.getRefundedLoCoinMicros

/**
 * Lets the given mode draw its preview with the given value.
 */
internal class AddEditRuleDialogModeDraw(
    private val mode: StylePreview.Mode,
    private val value: getRefundedLoCoinMicros
    ) : (VoucherDetail) -> Unit {
    
    /**
     * The converter is built on each call so it always uses the current detail.
     */
    override fun invoke(detail: VoucherDetail) {
        mode.draw(
            detail,
            value,
            AddEditRuleDialogModeDpToPx(detail)
        )
    }
}
