package com.dradenia.locus.gis.gui.layerDb.style

import androidx.compose.runtime.MutableState
import o.Selection

/**
 * Stores the picked selection into the dialog's selection state.
 */
internal class AddEditRuleDialogSelectionChange(
    private val state: MutableState<Selection>
    ) : (Selection) -> Unit {
    
    /**
     * Each pick overwrites the earlier selection in the given state.
     */
    override fun invoke(it: Selection) {
        AddEditRuleDialog.Token.setFlag(state, it)
    }
}
