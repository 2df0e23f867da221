package o

import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView

/**
 * The text field of a search screen: starts with [preValue], shows [hint], and offers the queries
 * searched before (kept in the settings under [historyKey]) as completions.
 *
 * @param mode number of characters typed before completions show
 * @param clearOnStart select the whole text when the field gets focus, so typing replaces it
 */
class SearchInput(
    private val view: AutoCompleteTextView,
    preValue: String?,
    mode: Int,
    hint: CharSequence?,
    private val historyKey: String,
    clearOnStart: Boolean
) {

    init {
        view.setText(preValue ?: "")
        view.hint = hint
        view.threshold = mode
        view.setSelectAllOnFocus(clearOnStart)
        view.setAdapter(ArrayAdapter(view.context,
            android.R.layout.simple_dropdown_item_1line, history()))
    }

    /** The text field. */
    fun getTextView(): AutoCompleteTextView = view

    /** The typed text. */
    fun getText(): String = view.text.toString()

    /** The text field (same as [getTextView]). */
    val editText: AutoCompleteTextView
        get() = view

    /** Adds the current text to the kept queries. */
    fun refresh() {
        val text = view.text.toString().trim()
        if (text.isEmpty()) return
        val list = history()
        list.remove(text)
        list.add(0, text)
        AppSettings.get().set(historyKey, list.take(MAX_HISTORY).joinToString("\n"))
        view.setAdapter(ArrayAdapter(view.context,
            android.R.layout.simple_dropdown_item_1line, list.take(MAX_HISTORY)))
    }

    private fun history(): MutableList<String> =
        AppSettings.get().getString(historyKey, "").split("\n").filter { it.isNotEmpty() }.toMutableList()

    companion object {
        private const val MAX_HISTORY = 20
    }
}
