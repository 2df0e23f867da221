/*
 * Composes the style mode row, a text field labelled with the mode string whose value is the
 * current mode's title, looked up from the style state each time it composes. Typed text goes to
 * StyleFragmentModeTextChange, and a click opens the mode dialog through StyleFragmentModeClick.
 */
package com.dradenia.locus.gis.gui.layerDb.style

import o.ResourceUtils

import common.Composer
import common.Dp
import common.LayerStyle
import common.ListItemScope
import common.Modifier
import common.State
import common.StyleMode
import common.TextInputField
import o.UiText
import common.padding

internal class StyleFragmentModeItem(
    state: State<out LayerStyle>,
    private val fragment: StyleFragment
) : (ListItemScope, Composer, Int) -> Unit {

    private val list = state

    override fun invoke(action: ListItemScope, code: Composer, flags: Int) {
        // Skips only when flags masked by 0x51 equal 16 and the composer is skipping; for example,
        // flags 17 give 17 and always re-emit.
        if (flags and 0x51 != 16 || !code.skipping) {
            val selected = UiText.Resource(com.dradenia.locus.core.gis.R.string.mode)
            val setText = ResourceUtils.getString(StyleMode.fromValue(StyleFragment.readStyle(list)
                .mode).titleRes)
            TextInputField(selected, setText, StyleFragmentModeTextChange, false, false, null, null, null, null, null,
                null, null, false, false, false, Modifier.padding(top = Dp(12.0f)), null, StyleFragmentModeClick(fragment), code,
                UiText.Resource.`$stable` or 0x180, 196608, 98296)
        } else {
            code.skipToGroupEnd()
        }
    }
}
