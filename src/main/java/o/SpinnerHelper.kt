package o

import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner

/**
 * Fills spinners with plain text items.
 */
object SpinnerHelper {

    /**
     * Shows [items] in [spinner] (one line each), with [prompt] as the title of its list (none if
     * empty) and the item of that text, if any, selected; a choice goes to [listener].
     */
    @JvmStatic
    fun setupSpinner(
        spinner: Spinner,
        items: Array<CharSequence>,
        prompt: CharSequence,
        listener: AdapterView.OnItemSelectedListener?
    ) {
        val adapter = ArrayAdapter(spinner.context, android.R.layout.simple_spinner_item, items)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = adapter
        if (prompt.isNotEmpty()) {
            spinner.prompt = prompt
            // the item of that text, when there is one, is the one selected
            val selected = items.indexOfFirst { it.toString() == prompt.toString() }
            if (selected >= 0) {
                spinner.setSelection(selected)
            }
        }
        spinner.onItemSelectedListener = listener
    }

    /** Same as [setupSpinner]. */
    @JvmStatic
    fun setItems(
        spinner: Spinner,
        items: Array<CharSequence>,
        prompt: CharSequence,
        listener: AdapterView.OnItemSelectedListener?
    ) = setupSpinner(spinner, items, prompt, listener)
}
