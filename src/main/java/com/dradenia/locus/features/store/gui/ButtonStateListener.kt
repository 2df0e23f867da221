package com.dradenia.locus.features.store.gui

import android.content.DialogInterface
import android.widget.CompoundButton
import o.ButtonPanel

/**
 * Listener for checked states. Used to switch state of positive button of the dialog.
 *
 * @param dialog Button panel of the target dialog.
 */
internal class ButtonStateListener(
    private val dialog: ButtonPanel
): CompoundButton.OnCheckedChangeListener {

    /**
     * Switch state of positive button
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // The positive button is enabled only while the watched button is checked. Unchecking
        // disables it again.
        dialog.setButtonState(DialogInterface.BUTTON_POSITIVE, isChecked, 0)
    }
}
