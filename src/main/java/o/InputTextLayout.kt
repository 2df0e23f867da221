package o

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout

/**
 * A labelled text field of a dialog (app/InputTextLayout.kt, the full one with its animated hint
 * and length counter, is left out of the build): [text] is what the user typed.
 */
class InputTextLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    val editText = EditText(context)

    init {
        orientation = VERTICAL
        addView(editText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /** The text typed into the field. */
    val text: String
        get() = editText.text.toString()

    /** The text typed; null if [nullIfEmpty] and the field is blank. */
    fun getValue(nullIfEmpty: Boolean): String? = text.takeUnless { nullIfEmpty && it.isBlank() }
}
