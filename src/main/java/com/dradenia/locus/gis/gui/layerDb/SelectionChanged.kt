/*
 * Selection callback that writes the chosen item into the shared selection state via
 * Token.setSelection.
 */
package com.dradenia.locus.gis.gui.layerDb

import androidx.compose.runtime.MutableState

import o.Selections.SelectionItem

internal class SelectionChanged(
    private val state: MutableState<SelectionItem>
) : (SelectionItem) -> Unit {

    override fun invoke(item: SelectionItem) {

        AddEditAttributeDialog.Token.setSelection(state, item)

    }
}
