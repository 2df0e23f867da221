/*
 * Feeds history entries to the auto-complete suggestion list, using the base item binding and then
 * turning off multiline display for each bound row.
 */
package o

import android.content.Context
import common.ItemAdapter

/**
 * Adapter for managing items from history for AutoCompleteEditText.
 */
class HistoryAdapter(
    items: ArrayList<HistoryItem>,
    context: Context
) : ItemAdapter<HistoryViewHolder, HistoryItem>(context, items) {

    override fun bindItem(holder: HistoryViewHolder, item: HistoryItem, position: Int) {
        super.bindItem(holder, item, position)
        // Placed after the base binding so this setting is the last one applied to the holder.
        holder.setMultiline(false)
    }
}
