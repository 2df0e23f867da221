/*
 * Writes each selected value straight into colors, unlike the item, mode and text callbacks, which
 * route their updates through AddEditRuleDialog.Content.
 */
package com.dradenia.locus.gis.gui.layerDb.style

import androidx.compose.runtime.MutableState


/**
 * Callback storing the selected value in [colors].
 */
internal class AddEditRuleDialogContentSelectionChange(
        private val colors: MutableState<o.Object.IconCompatParcelizer>
) : Function1<o.Object.IconCompatParcelizer, Unit> {

    override fun invoke(value: o.Object.IconCompatParcelizer) {
        colors.write(value)
    }
}
