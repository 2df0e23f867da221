/*
 * Renders a row for the selected choice's index, and renders nothing while the choice state is not
 * a SelectedChoice.
 */
package com.dradenia.locus.gis.gui.layerDb.style

import shared.ChoiceState
import shared.ColumnContentScope
import shared.ComposeContext
import shared.ItemAlignment
import shared.SelectedChoice
import shared.StateHolder

internal class TokenSelectedRow(
    private val keyline: StateHolder<out ChoiceState>,
    private val token: AddEditRuleDialog.Token,
    private val alignment: ItemAlignment,
    private val flags: kotlin.Int
): (ColumnContentScope, ComposeContext, kotlin.Int) -> Unit {

    override fun invoke(text: ColumnContentScope, code: ComposeContext, i: kotlin.Int) {
        val enabled = AddEditRuleDialog.Token.getState(keyline) as? SelectedChoice
            ?: return

        // Flags keep the bits of 0x380 and gain 0x48, e.g. 0x3ff gives 0x380, then 0x3c8.
        AddEditRuleDialog.Token.renderRow(token, alignment, enabled.index, code, flags and 0x380 or 0x48)
    }
}
