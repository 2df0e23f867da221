/*
 * Opens a new AddEditRuleDialog on every call, shown through the owning fragment's dialog manager.
 */
package com.dradenia.locus.gis.gui.layerDb.style

import common.showDialog

internal class StyleFragmentEditRuleClick(
    private val fragment: StyleFragment
) : () -> Unit {

    override fun invoke() {
        AddEditRuleDialog.newInstance().apply {
            showDialog(fragment.getDialogManager())
        }
    }
}
