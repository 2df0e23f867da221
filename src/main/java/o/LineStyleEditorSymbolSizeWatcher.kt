/*
 * Text watcher that parses the field with the default formatter and saves the number as the line
 * style's symbol-size entry after every change.
 */
package o

import android.text.Editable
import android.widget.EditText

class LineStyleEditorSymbolSizeWatcher internal constructor(
        private val text: EditText,
        private val window: LineStyleEditor) : Text {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        super.beforeTextChanged(s, start, count, after)
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        super.onTextChanged(s, start, before, count)
    }

    override fun afterTextChanged(s: Editable) {
        val value = DisplayFormatter.defaultFormatter.parseValue(text,
                DisplayFormatter.defaultFormatter.extractor)
        // a zero value clears the entry
        if (value == 0.0) {
            window.lineStyleOf()!!.setValue(LineStyle.KEY_SYMBOL_SIZE, null)
        } else {
            // Nonzero results are stored as Double text, so a parsed 12.0 becomes "12.0"; negative
            // values are kept too.
            window.lineStyleOf()!!.setValue(LineStyle.KEY_SYMBOL_SIZE, "$value")
        }
    }
}
