package o

import android.content.Context
import android.graphics.Typeface
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Adapter of a layer list: rows of [ItemError] (headers and entries), or a single message in
 * their place. A click on an entry goes to the row click listener.
 */
class LayerRowAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val rows = ArrayList<ItemError>()

    private var message: CharSequence? = null

    private var rowClickListener: ((ItemError, Int) -> Unit)? = null

    fun setOnRowClickListener(listener: (ItemError, Int) -> Unit) {
        rowClickListener = listener
    }

    /** Shows what [update] names and redraws the list. */
    fun update(update: AdapterUpdate) {
        when (update) {
            is AdapterUpdate.Message -> {
                rows.clear()
                message = update.text
            }
            is AdapterUpdate.Rows -> {
                rows.clear()
                rows.addAll(update.rows)
                message = null
            }
        }
        refresh()
    }

    /** Redraws the list. */
    fun refresh() {
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = if (message != null) 1 else rows.size

    override fun getItemViewType(position: Int): Int =
        if (message != null || rows[position].isHeader) TYPE_HEADER else TYPE_ROW

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val density = context.resources.displayMetrics.density
        val pad = (16 * density).toInt()
        val text = TextView(context).apply {
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            if (viewType == TYPE_HEADER) {
                setPadding(pad, pad, pad, pad / 2)
                setTypeface(typeface, Typeface.BOLD)
            } else {
                setPadding(pad, pad, pad, pad)
                isClickable = true
            }
        }
        return object : RecyclerView.ViewHolder(text) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val text = holder.itemView as TextView
        val msg = message
        if (msg != null) {
            text.text = msg
            return
        }
        val row = rows[position]
        text.text = row.message
        if (!row.isHeader) {
            text.setOnClickListener {
                val index = holder.bindingAdapterPosition
                if (index != RecyclerView.NO_POSITION) {
                    rowClickListener?.invoke(rows[index], index)
                }
            }
        }
    }

    private companion object {
        const val TYPE_ROW = 0
        const val TYPE_HEADER = 1
    }
}
