package o

import android.widget.EditText

/*
 * Text of edit fields as dialogs read it, through [InputValidator].
 */

/** Trimmed text of the field; an empty field gets the empty-value error and gives `null`. */
fun EditText.getValidText(): String? = InputValidator.getText(this)

/** Trimmed text of the field, `null` if empty; [showErrorMessage] marks an empty field. */
fun EditText.getTrimmedText(showErrorMessage: Boolean): String? =
    InputValidator.getTrimmedText(this, showErrorMessage)
