package o

import common.CustomDialog

/**
 * Layout of a shown [CustomDialog]: the texts of its buttons.
 */
class DialogLayout(private val dialog: CustomDialog) {

    /**
     * Set the text of a button.
     * @param which DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL
     */
    fun setButtonText(which: Int, text: CharSequence) {
        dialog.getButtonBar().getButton(which)?.text = text
    }
}
