package com.dradenia.locus.gis.gui.layerDb

import androidx.compose.runtime.MutableState


/**
 * Flips the shared flag: reads it via Token.isEnabled and writes the negation, so true becomes
 * false.
 */
internal class ToggleFlag(private val state: MutableState<Boolean>) : () -> Unit {

    override fun invoke() {

        AddEditAttributeDialog.Token.setEnabled(state, !AddEditAttributeDialog.Token.isEnabled(state))

    }
}
