package o

import android.widget.EditText

/**
 * Reading text input fields.
 */
object InputUtils {

    /** Trimmed text of [editText], or null when it is empty. */
    @JvmStatic
    fun nonEmptyText(editText: EditText): String? {
        val text = editText.text?.toString()?.trim()
        return if (text.isNullOrEmpty()) null else text
    }

    /** Text of [editText], trimmed; null without a field. */
    @JvmStatic
    fun getTextValue(editText: EditText?): String? = editText?.text?.toString()?.trim()
}
