package com.dradenia.locus.gis.gui.layerDb.style

import o.updateSystemBarsColors

/**
 * Callback storing the selected value in [colors].
 */
internal class AddEditRuleDialogContentSelectionChange(
        private val colors: updateSystemBarsColors<o.Object.IconCompatParcelizer>
) : Function1<o.Object.IconCompatParcelizer, Unit> {

    /**
     * The value is stored as it is, with no check against the current one.
     */
    override fun invoke(value: o.Object.IconCompatParcelizer) {
        colors.write(value)
    }
}
