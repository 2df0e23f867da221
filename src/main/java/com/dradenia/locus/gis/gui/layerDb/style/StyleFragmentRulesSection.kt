/*
 * Wraps the rules in a ContentSection that uses the default background and shape. The body is
 * StyleFragmentRulesContent, which reads the same rules state. The action slot is
 * StyleFragmentRulesActions, which offers the edit button.
 */
package com.dradenia.locus.gis.gui.layerDb.style

import common.Composer
import common.ContentSection
import common.ListItemScope
import common.SectionDefaults
import common.State
import common.StyleRule
import common.composableLambda

internal class StyleFragmentRulesSection(
    private val fragment: StyleFragment,
    state: State<out List<StyleRule>>
) : (ListItemScope, Composer, Int) -> Unit {

    private val list = state

    override fun invoke(action: ListItemScope, code: Composer, flags: Int) {
        // Like the other rows, this skips only when the masked flags equal 16 while the composer
        // is skipping.
        if (flags and 0x51 != 16 || !code.skipping) {
            // Each slot is wrapped in composableLambda under its own fixed integer key.
            ContentSection(SectionDefaults.background(), SectionDefaults.shape(),
                composableLambda(code, -2000050329, true,
                    StyleFragmentRulesContent(fragment, list)),
                composableLambda(code, 1979325328, true,
                    StyleFragmentRulesActions(fragment)), 0.0f, false, null, code, 3510, 112)
        } else {
            code.skipToGroupEnd()
        }
    }
}
