package common

import android.widget.EditText

/**
 * Helpers for input fields shown in dialogs.
 */
object InputHelper {

    /**
     * Focus the field and put the cursor after its current text.
     */
    @JvmStatic
    fun prepareInput(editText: EditText) {
        editText.requestFocus()
        editText.setSelection(editText.text?.length ?: 0)
    }
}
