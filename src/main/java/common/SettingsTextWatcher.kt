package common

import android.text.Editable
import android.text.TextWatcher

/**
 * Watches the inputs of a settings screen: once any watched text changes it is enabled (the
 * screen has changes) and [onChange] runs.
 */
class SettingsTextWatcher(private val onChange: () -> Unit) : TextWatcher {

    private var enabled = false

    /** True once a watched text was changed. */
    fun isEnabled(): Boolean = enabled

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        enabled = true
        onChange()
    }
}
