package com.dradenia.locus.gis.gui.layerDb

import o.Selections.SelectionItem
import o.updateSystemBarsColors

internal class SelectionChanged(
    private val state: updateSystemBarsColors<SelectionItem>
) : (SelectionItem) -> Unit {

    override fun invoke(item: SelectionItem) {

        // Stores the picked item as the current selection in state.
        AddEditAttributeDialog.Token.setSelection(state, item)

    }
}
