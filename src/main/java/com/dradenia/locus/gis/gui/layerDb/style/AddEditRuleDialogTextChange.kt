package com.dradenia.locus.gis.gui.layerDb.style

import androidx.compose.runtime.MutableState

/**
 * Stores the edited text into the dialog's text state.
 */
internal class AddEditRuleDialogTextChange(
    private val state: MutableState<String>
    ) : (String) -> Unit {
    
    /**
     * Each edit replaces the whole stored text with the new string.
     */
    override fun invoke(it: String) {
        AddEditRuleDialog.Token.setState(state, it)
    }
}
