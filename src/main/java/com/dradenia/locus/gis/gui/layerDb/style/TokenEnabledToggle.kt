package com.dradenia.locus.gis.gui.layerDb.style

import shared.MutableValue

internal class TokenEnabledToggle(
    private val colors: MutableValue<Boolean>,
): () -> Unit {

    override fun invoke() {
        // Flips the stored flag; two calls restore it.
        AddEditRuleDialog.Token.setEnabled(colors, !AddEditRuleDialog.Token.isEnabled(colors))
    }
}
