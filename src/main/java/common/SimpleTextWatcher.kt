package common

import android.text.Editable
import android.text.TextWatcher

/**
 * [TextWatcher] that only needs [afterTextChanged]; the other two callbacks do nothing.
 */
interface SimpleTextWatcher : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable)
}
