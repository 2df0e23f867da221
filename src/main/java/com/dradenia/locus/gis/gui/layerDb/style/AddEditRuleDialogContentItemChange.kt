package com.dradenia.locus.gis.gui.layerDb.style

import o.setOnItemClickListener
import o.updateSystemBarsColors

/**
 * Callback storing the selected item in [colors].
 */
internal class AddEditRuleDialogContentItemChange(
        private val colors: updateSystemBarsColors<setOnItemClickListener.CustomActionResultReceiver>
) : Function1<setOnItemClickListener.CustomActionResultReceiver, Unit> {

    /**
     * Delegates to Content.updateItem, so the chosen item is stored under that method's rules.
     */
    override fun invoke(item: setOnItemClickListener.CustomActionResultReceiver) {
        AddEditRuleDialog.Content.updateItem(colors, item)
    }
}
