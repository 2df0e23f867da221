/*
 * Inverts the enabled flag in the shared Boolean state, reading through Token.isEnabled and
 * writing back the negation.
 */
package com.dradenia.locus.gis.gui.layerDb.style

import androidx.compose.runtime.MutableState

internal class TokenEnabledToggle(
    private val colors: MutableState<Boolean>,
): () -> Unit {

    override fun invoke() {
        AddEditRuleDialog.Token.setEnabled(colors, !AddEditRuleDialog.Token.isEnabled(colors))
    }
}
