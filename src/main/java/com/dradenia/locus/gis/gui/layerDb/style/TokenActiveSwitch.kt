/*
 * Renders a switch row whose checked value is AddEditRuleDialog.Token.isActive of the shared
 * Boolean state.
 */
package com.dradenia.locus.gis.gui.layerDb.style

import shared.ComposeContext
import androidx.compose.runtime.MutableState
import shared.RowContentScope
import shared.SwitchRow

internal class TokenActiveSwitch(
    private val colors: MutableState<Boolean>
): (RowContentScope, ComposeContext, Int) -> Unit {

    override fun invoke(insets: RowContentScope, code: ComposeContext, i: Int) {
        // nothing changed since the last pass, skip the content
        if ((i and 0x51) == 16 && code.isSkipping()) {
            code.skipToGroupEnd()
            return
        }
        SwitchRow.render(AddEditRuleDialog.Token.isActive(colors), null, false, null, code, 48, 12)
    }
}
