/*
 * Forwards each chosen mode and its state holder to AddEditRuleDialog.Content.updateMode, leaving
 * the update itself to that method.
 */
package com.dradenia.locus.gis.gui.layerDb.style

import androidx.compose.runtime.MutableState

import o.setMin

/**
 * Callback storing the selected mode in [colors].
 */
internal class AddEditRuleDialogContentModeChange(
        private val colors: MutableState<setMin.read>
) : Function1<setMin.read, Unit> {

    override fun invoke(value: setMin.read) {
        AddEditRuleDialog.Content.updateMode(colors, value)
    }
}
