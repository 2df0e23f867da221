package o

import android.content.Context
import androidx.recyclerview.widget.RecyclerView

/**
 * Sheet of rows ([ItemError]s: headers and entries) shown in a list. [config] runs on the new sheet:
 * add the rows, set the listener and [show] it; [attachTo] then puts the rows into a list. A click
 * on an entry goes to the result listener.
 */
class CustomErrorSheet(private val context: Context, config: (CustomErrorSheet) -> Unit) : ResultPort() {

    private val errors = ArrayList<ItemError>()

    private var shown = false

    init {
        config(this)
    }

    fun addErrors(items: List<ItemError>) {
        errors.addAll(items)
    }

    /** The rows are to be shown once the sheet is attached to a list. */
    fun show() {
        shown = true
    }

    /** Shows the rows (when [show] was called) in [list], in its [LayerRowAdapter] or a new one. */
    fun attachTo(list: RecyclerView): CustomErrorSheet {
        if (!shown) {
            return this
        }
        val adapter = list.adapter as? LayerRowAdapter
            ?: LayerRowAdapter(context).also { list.adapter = it }
        adapter.setOnRowClickListener { row, index -> deliver(row, index) }
        adapter.update(AdapterUpdate.Rows(ArrayList(errors)))
        return this
    }
}
