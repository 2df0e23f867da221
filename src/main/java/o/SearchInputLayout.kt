package o

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout

/** Input field of a search screen: its text field (the first [EditText] inside, else one made here). */
class SearchInputLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private var field: EditText? = null

    /** The text field. */
    fun getEditText(): EditText {
        field?.let { return it }
        val found = (0 until childCount).map { getChildAt(it) }.firstOrNull { it is EditText } as EditText?
        val edit = found ?: EditText(context).also {
            it.setSingleLine()
            addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
        field = edit
        return edit
    }

    /** Sets the field's text (its watchers see the change). */
    fun setText(text: CharSequence?) = setText(text, false)

    /**
     * Sets the field's text, the cursor at its end; with [onlyIfChanged] a text equal to the
     * field's leaves it (and its watchers) untouched.
     */
    fun setText(text: CharSequence?, onlyIfChanged: Boolean) {
        val edit = getEditText()
        val value = text ?: ""
        if (onlyIfChanged && edit.text.toString() == value.toString()) {
            return
        }
        edit.setText(value)
        edit.setSelection(edit.text.length)
    }

    /** Hint of the field. */
    fun setHint(hint: CharSequence?) {
        getEditText().hint = hint
    }
}
