/*
 * Text watcher that parses the field with the default formatter's extractor and stores the result
 * as the line style's raw entry; only afterTextChanged adds behavior.
 */
package o

import android.text.Editable
import android.widget.EditText

class LineStyleEditorRawValueWatcher internal constructor(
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
            window.lineStyleOf()!!.setValue(LineStyle.KEY_RAW, null)
        } else {
            // Any nonzero result is stored as its Double string, so a parsed 2.5 is stored as
            // "2.5"; lineStyleOf() must not be null.
            window.lineStyleOf()!!.setValue(LineStyle.KEY_RAW, "$value")
        }
    }
}
