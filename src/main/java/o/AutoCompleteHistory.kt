package o

import android.text.TextUtils
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import java.util.StringTokenizer
import o.AppSettings as HistoryStore

class AutoCompleteHistory(val input: AutoCompleteTextView, preValue: String?, inputType: Int, atvHint: CharSequence?,
        private val settingsKey: String?, allowClear: Boolean) {

    private val items : MutableList<HistoryItem> = ArrayList()

    init {
        input.tag = this
        // -1 leaves the view's current input type unchanged.
        if (inputType != -1) {
            input.inputType = inputType
        }
        // Suggestions start after one typed character; setThreshold can change this.
        input.threshold = 1

        val options = TextFieldBinder.Options()
        options.text = preValue ?: ""
        options.hint = atvHint ?: ""
        options.maxLength = 100
        options.clearMode = if (allowClear) TextFieldBinder.ClearMode.EDITING else TextFieldBinder.ClearMode.NEVER
        TextFieldBinder.bind(input, options)

        // handle item selection
        input.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            val adap = input.adapter as? HistoryAdapter
            val item = adap?.getItem(position)
            // Falls back to empty text when the adapter is missing or not an ItemAdapter.
            input.setText(item?.text ?: "")
        }

        refreshItems()
    }

    fun isEnabled(): Boolean {
        // The settings key must be present for history to load or persist; the `!!` uses below run
        // only behind this check.
        return StringUtils.isPresent(settingsKey)
    }

    /** The field is let go: it no longer holds this history nor its suggestions. */
    fun release() {
        input.tag = null
        input.setAdapter(null as HistoryAdapter?)
    }

    fun setThreshold(threshold: Int) {
        input.threshold = threshold
    }

    fun clearHistory() {
        if (isEnabled()) {
            // An empty stored string makes refreshItems build no items, so the adapter becomes
            // null.
            HistoryStore.getInstance().putString(settingsKey!!, "")
        }
        refreshItems()
    }

    fun saveHistory() {
        // check if history may be stored
        if (!isEnabled()) {
            return
        }

        // get value from Edit text if possible, without hints
        val text = input.text.toString()
        if (TextUtils.isEmpty(text)) {
            // nothing to do here
            return
        }

        // check if this item already exists in stack
        if (!containsItem(text)) {
            // there is not any existing item. Add this one at the top:
            items.add(0, HistoryItem(0L) { value = text })
        }

        // refresh values
        val items = StringBuilder()
        // Writes from the newest entry onwards, keeping at most 100, each followed by ';'. With
        // 130 items, indices 0 up to 99 are stored.
        var i = 0
        val iF = Math.min(this.items.size, 100)
        while (i < iF) {
            val sellString = this.items[i].text
            if (sellString.length > 0) {
                items.append(sellString)
                items.append(";")
            }
            i++
        }
        HistoryStore.getInstance().putString(settingsKey!!, items.toString())
    }

    private fun refreshItems() {
        // clear items
        this.items.clear()

        // re-create items from stored history
        if (this.isEnabled()) {
            val itemList = HistoryStore.getInstance().getString(settingsKey!!, "")
            // ';' is the separator, so a saved value containing ';' comes back as several items.
            val tkz = StringTokenizer(itemList, ";")
            while (tkz.hasMoreTokens()) {
                val token = tkz.nextToken()
                if (!token.isNullOrEmpty() && !containsItem(token)) {
                    items.add(HistoryItem(0L) { value = token })
                }
            }
        }

        // check if adapter should be null
        var adapter: HistoryAdapter? = null
        // With no items the view gets no adapter rather than an empty one.
        if (items.size > 0) {
            adapter = HistoryAdapter(
                ArrayList(this.items),
                input.context)
        }
        input.setAdapter(adapter)
    }

    private fun containsItem(token: String) : Boolean {
        for (item in items) {
            // Duplicates are detected through case-insensitive equality.
            if (token.equals(item.value.toString(), true)) {
                return true
            }
        }
        return false
    }

    companion object
}
