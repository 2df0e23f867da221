package common

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.widget.EditText
import android.widget.FrameLayout

/**
 * Input of a (multi-line) description.
 */
class DescriptionInput @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /** The text field. */
    val textView: EditText = EditText(context).apply {
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or
                InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        minLines = 2
    }

    init {
        addView(textView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /** Set the text. */
    fun setText(text: CharSequence?) {
        textView.setText(text)
    }

    /** The entered text, trimmed; null if empty. */
    fun getText(): String? = textView.text?.toString()?.trim()?.takeIf { it.isNotEmpty() }
}
