/*
 * Composes the body of the rules section. It lists the rules from the given state with big
 * padding, using the fragment's current style model state.
 */
package com.dradenia.locus.gis.gui.layerDb.style

import common.Composer
import common.Modifier
import common.Spacing
import common.State
import common.StyleRule
import common.StyleRulesList
import common.paddingAll

internal class StyleFragmentRulesContent(
    private val fragment: StyleFragment,
    state: State<out List<StyleRule>>
) : (Composer, Int) -> Unit {

    private val list = state

    override fun invoke(code: Composer, flags: Int) {
        if (flags and 0xb != 2 || !code.skipping) {
            // Throws NullPointerException if the style model has no current state when this
            // composes.
            val dialogState = fragment.styleModel.currentState()!!

            StyleRulesList(dialogState,
                StyleFragment.readRules(list),
                Modifier.paddingAll(Spacing.BIG.value),
                code, 0x40, 0)
        } else {
            code.skipToGroupEnd()
        }
    }
}
