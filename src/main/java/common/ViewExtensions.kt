/*
 * Helpers for Android views. They fill spinners through ListSpinnerAdapter and preselect an entry,
 * insert or append text, and show errors on the nearest enclosing TextInputLayout, or on the view
 * itself when there is none.
 */
package common
import o.StringUtils

import o.SpinnerItem
import o.ListSpinnerAdapter

import android.text.SpannableStringBuilder
import android.widget.AbsSpinner
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout

fun setSpinnerItems(spinner: AbsSpinner, items: List<SpinnerItem>, selectedId: Long) {
   val context = spinner.context
    val itemAdapter = ListSpinnerAdapter(context, items)
    spinner.adapter = itemAdapter

    // Long.MIN_VALUE means no preselection. The first item whose id matches is selected; if none
    // matches, the spinner keeps its default selection.
    if (selectedId != Long.MIN_VALUE) {
        for ((index, item) in items.withIndex()) {
            if (item.id == selectedId) {
                spinner.setSelection(index)
                break
            }
        }
    }
}

fun setSpinnerEntries(spinner: AbsSpinner, entries: Array<CharSequence>, selected: CharSequence? = null, listener: AdapterView.OnItemSelectedListener? = null): ListSpinnerAdapter<SpinnerItem> {
    val context = spinner.context
    // Each entry's id is its index, so the third entry gets id 2.
    val items = entries.indices.map { index ->
        val entry = entries[index]
        SpinnerItem(index.toLong()) {
            title = entry
        }
    }
    val adapter = ListSpinnerAdapter(context, items)
    spinner.adapter = adapter
    if (selected != null) {
        // Entries are compared by toString, so styled text matches a plain string with the same
        // characters; the first match wins.
        for ((index, entry) in entries.withIndex()) {
            if (entry.toString() == selected.toString()) {
                spinner.setSelection(index)
                break
            }
        }
    }

    // A null listener leaves any listener already on the spinner in place.
    if (listener != null) {
        spinner.onItemSelectedListener = listener
    }

    return adapter
}

fun insertText(text: EditText, s: String) {
    // With no selection or no focus, the text goes at the end.
    if (text.selectionStart == -1 || !text.isFocused) {
        text.text.append(s)
    } else if (text.selectionStart == text.selectionEnd) {
        text.text.insert(text.selectionStart, s)
    } else {
        // min/max are needed because a selection made backwards has start after end.
        text.text.replace(
            minOf(text.selectionStart, text.selectionEnd),
            maxOf(text.selectionStart, text.selectionEnd),
            s,
            0,
            s.length
        )
    }
}

fun appendText(view: TextView, sequence: CharSequence, s: String = ", ") {
    val text = SpannableStringBuilder()

    text.append(view.getText())
    // The separator is added only when the view already has text: "a" plus "b" gives "a, b", an
    // empty view gives "b".
    if (view.length() > 0) {
        text.append(s)
    }
    text.append(sequence)
    view.setText(text)
}

fun setErrorText(view: TextView, sequence: CharSequence?) {
    val layout = findTextInputLayout(view)
    if (layout != null) {
        // The error area is enabled only for non-null text that StringUtils.isBlank rejects; null
        // or blank text disables it.
        layout.setErrorEnabled(! (sequence == null || StringUtils.isBlank(sequence)))
        layout.setError(sequence)
    } else {
        view.error = sequence
    }

}

/**
 * Passing null disables the TextInputLayout error, or clears the view's own error.
 */
fun clearError(view: TextView) {
    setErrorText(view, null)
}

private fun  findTextInputLayout(view: TextView): TextInputLayout? {
    // Walks up the parent chain, so a TextInputLayout is found even with containers in between.
    var current = view.getParent()
    while (current != null) {
        if (current is TextInputLayout) {
            return current
        }
        current = current.getParent()
    }
    return null
}
