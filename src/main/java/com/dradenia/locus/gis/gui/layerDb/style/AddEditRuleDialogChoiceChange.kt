package com.dradenia.locus.gis.gui.layerDb.style

import androidx.compose.runtime.MutableState
import o.ChoiceList

/**
 * Stores the picked choice into the dialog's choice state.
 */
internal class AddEditRuleDialogChoiceChange(
    private val state: MutableState<ChoiceList.Choice>
    ) : (ChoiceList.Choice) -> Unit {
    
    /**
     * Each pick overwrites the previous choice in the given state.
     */
    override fun invoke(it: ChoiceList.Choice) {
        AddEditRuleDialog.Token.setChoice(state, it)
    }
}
