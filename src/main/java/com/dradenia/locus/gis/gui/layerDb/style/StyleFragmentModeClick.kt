/*
 * Creates a new ChangeStyleModeDialog on every call and shows it through the fragment's dialog
 * manager, passing CHANGE_MODE.
 */
package com.dradenia.locus.gis.gui.layerDb.style

import common.showDialog

internal class StyleFragmentModeClick(
    private val fragment: StyleFragment
) : () -> Unit {

    override fun invoke() {
        ChangeStyleModeDialog.newInstance().apply {
            showDialog(fragment.getDialogManager(), "CHANGE_MODE")
        }
    }
}
