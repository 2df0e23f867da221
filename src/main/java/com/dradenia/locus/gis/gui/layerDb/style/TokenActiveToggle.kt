package com.dradenia.locus.gis.gui.layerDb.style

import shared.MutableValue

internal class TokenActiveToggle(
    private val colors: MutableValue<Boolean>
): () -> Unit {

    override fun invoke() {
        // Flips the stored flag; two calls restore it.
        AddEditRuleDialog.Token.setActive(colors, !AddEditRuleDialog.Token.isActive(colors))
    }
}
