package common

import android.app.Activity
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import o.AppSettings

/**
 * Input of a remote file's address that offers the addresses used before (kept in the settings
 * under [settingsKey]).
 */
class RemoteFileAutoComplete(
    private val activity: Activity,
    private val textView: AutoCompleteTextView,
    preValue: String?,
    inputType: Int,
    hint: CharSequence?,
    private val settingsKey: String,
    allowClear: Boolean
) {

    init {
        textView.inputType = inputType
        textView.hint = hint
        textView.setText(preValue ?: "")
        textView.setAdapter(ArrayAdapter(activity, android.R.layout.simple_dropdown_item_1line, history()))
    }

    fun getTextView(): AutoCompleteTextView = textView

    fun setThreshold(threshold: Int) {
        textView.threshold = threshold
    }

    /** Addresses used before, newest first. */
    fun history(): List<String> = AppSettings.getStringList(settingsKey)

    /** Keeps the address in the input as the newest used (at most [MAX_HISTORY]). */
    fun saveHistory() {
        val text = textView.text.toString().trim()
        if (text.isEmpty()) {
            return
        }
        AppSettings.putStringList(settingsKey, (listOf(text) + history().filter { it != text }).take(MAX_HISTORY))
    }

    /** The input is let go: its suggestions are dropped. */
    fun release() {
        textView.setAdapter(null as ArrayAdapter<String>?)
    }

    companion object {
        const val MAX_HISTORY = 20
    }
}
