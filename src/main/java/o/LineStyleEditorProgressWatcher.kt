/*
 * Text watcher that writes a progress field into the edited line style after every change; the
 * other two callbacks just call the interface defaults.
 */
package o

import android.text.Editable
import android.widget.EditText

class LineStyleEditorProgressWatcher internal constructor(
        private val text: EditText,
        private val window: LineStyleEditor) : Text {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        super.beforeTextChanged(s, start, count, after)
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        super.onTextChanged(s, start, before, count)
    }

    override fun afterTextChanged(editable: Editable) {
        val value = text.parseNumber(DisplayFormatter.defaultFormatter.sharedExtractor)
        // stored scaled by 100
        if (value.isValid()) {
            // A parsed 0.5 becomes "50.0".
            window.lineStyleOf()!!.setValue(LineStyle.KEY_PROGRESS, "${(value * 100.0)}")
        } else {
            // Input that fails the validity check removes the progress entry instead of storing a
            // number.
            window.lineStyleOf()!!.setValue(LineStyle.KEY_PROGRESS, null)
        }
    }
}
