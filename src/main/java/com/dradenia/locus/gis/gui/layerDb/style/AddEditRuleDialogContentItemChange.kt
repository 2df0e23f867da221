/*
 * Hands each picked item, together with the state it was built with, to
 * AddEditRuleDialog.Content.updateItem, leaving the actual update of that state to that method.
 */
package com.dradenia.locus.gis.gui.layerDb.style

import androidx.compose.runtime.MutableState

import o.setOnItemClickListener

/**
 * Callback storing the selected item in [colors].
 */
internal class AddEditRuleDialogContentItemChange(
        private val colors: MutableState<setOnItemClickListener.CustomActionResultReceiver>
) : Function1<setOnItemClickListener.CustomActionResultReceiver, Unit> {

    override fun invoke(item: setOnItemClickListener.CustomActionResultReceiver) {
        AddEditRuleDialog.Content.updateItem(colors, item)
    }
}
