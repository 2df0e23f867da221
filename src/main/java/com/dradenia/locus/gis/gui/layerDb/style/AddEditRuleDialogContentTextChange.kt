/*
 * Routes each text edit, together with its target state, through
 * AddEditRuleDialog.Content.updateText rather than writing the state directly.
 */
package com.dradenia.locus.gis.gui.layerDb.style

import androidx.compose.runtime.MutableState


/**
 * Callback storing the entered text in [colors].
 */
internal class AddEditRuleDialogContentTextChange(
        private val colors: MutableState<String>
) : Function1<String, Unit> {

    override fun invoke(text: String) {
        AddEditRuleDialog.Content.updateText(colors, text)
    }
}
