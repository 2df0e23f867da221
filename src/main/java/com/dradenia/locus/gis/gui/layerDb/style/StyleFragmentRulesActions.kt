/*
 * Composes the rules section's action row, which holds one edit icon button. Clicking it runs
 * StyleFragmentEditRuleClick, which opens the rule dialog.
 */
package com.dradenia.locus.gis.gui.layerDb.style

import common.ActionIconButton
import common.ActionRowScope
import common.ButtonIcon
import common.Composer

internal class StyleFragmentRulesActions(
    private val fragment: StyleFragment
) : (ActionRowScope, Composer, Int) -> Unit {

    override fun invoke(action: ActionRowScope, code: Composer, flags: Int) {
        // Emission is skipped only when flags masked by 0x51 equal 16 and the composer is
        // skipping.
        if (flags and 0x51 != 16 || !code.skipping) {
            ActionIconButton(ButtonIcon.Resource(com.dradenia.locus.core.gis.R.drawable.ic_edit), false, null, null,
                StyleFragmentEditRuleClick(fragment), code, ButtonIcon.Resource.`$stable`, 14)
        } else {
            code.skipToGroupEnd()
        }
    }
}
