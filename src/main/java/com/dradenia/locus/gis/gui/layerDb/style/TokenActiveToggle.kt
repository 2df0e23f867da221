/*
 * Inverts the active flag in the shared Boolean state, reading through Token.isActive and writing
 * back the negation.
 */
package com.dradenia.locus.gis.gui.layerDb.style

import androidx.compose.runtime.MutableState

internal class TokenActiveToggle(
    private val colors: MutableState<Boolean>
): () -> Unit {

    override fun invoke() {
        AddEditRuleDialog.Token.setActive(colors, !AddEditRuleDialog.Token.isActive(colors))
    }
}
