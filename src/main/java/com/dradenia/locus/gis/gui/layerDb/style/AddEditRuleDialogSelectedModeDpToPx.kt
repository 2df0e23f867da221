package com.dradenia.locus.gis.gui.layerDb.style

import androidx.compose.ui.unit.Dp
import o.VoucherDetail

/**
 * Converts a dp value with the given [detail].
 */
internal class AddEditRuleDialogSelectedModeDpToPx(
    private val detail: VoucherDetail
    ) : (Dp) -> Float? {
    
    /**
     * Only the numeric dp value is passed, so the unit is dropped.
     */
    override fun invoke(dp: Dp): Float? = detail.read(dp.value)
}
