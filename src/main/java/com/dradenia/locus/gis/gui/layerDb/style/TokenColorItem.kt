/*
 * Builds a colour rule item whose palette state, remembered from the current selection, feeds both
 * the item and its outlined circle button.
 */
package com.dradenia.locus.gis.gui.layerDb.style

import shared.ColumnContentScope
import shared.ComposeContext
import o.ListPreferenceEx
import shared.PaletteState
import shared.SelectionHolder

internal class TokenColorItem(
    private val selection: SelectionHolder,
    private val token: AddEditRuleDialog.Token,
    private val flags: kotlin.Int
): (ColumnContentScope, ComposeContext, kotlin.Int) -> Unit {

    override fun invoke(text: ColumnContentScope, code: ComposeContext, i: kotlin.Int) {
        val colors = PaletteState.rememberState(selection.current(), null, code, 8, 1)

        // Flags become ((flags shl 3) and 0x1c00) or 0x30, since these infix operators apply left
        // to right; e.g. 0x80 gives 0x400, then 0x430.
        AddEditRuleDialog.Token.renderItem(
            token,
            com.dradenia.locus.core.R.string.color,
            ListPreferenceEx.wrap(code, 1560167471, true, ColorButtonComposable(colors)),
            colors,
            code,
            flags shl 3 and 0x1c00 or 0x30
        )
    }
}
