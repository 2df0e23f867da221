package o

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * List of [AboutItem] rows shown in a RecyclerView: headers and rows with title, subtitle and
 * icon; a click on a row (not a header) tells the listener.
 */
class ItemDialog(private val context: Context, setup: (ItemDialog) -> Unit = {}) {

    private val items = ArrayList<AboutItem>()
    private var showHeader = false
    private var listener: ItemList.OnItemClickListener? = null

    /** The list this dialog's clicks are reported from. */
    val list: ItemList = ItemList(context) {}

    init {
        setup(this)
    }

    fun addItems(items: List<AboutItem>) {
        this.items.addAll(items)
    }

    /** Header rows are shown when [show]. */
    fun setShowHeader(show: Boolean) {
        showHeader = show
    }

    fun setOnItemClickListener(listener: ItemList.OnItemClickListener) {
        this.listener = listener
    }

    /** Shows the rows in [recyclerView]. */
    fun setRecyclerView(recyclerView: RecyclerView) {
        val shown = items.filter { showHeader || !it.isHeader }
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = Adapter(shown)
    }

    private inner class Adapter(private val rows: List<AboutItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int = rows.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val row = LinearLayout(parent.context)
            row.orientation = LinearLayout.VERTICAL
            val pad = (12 * parent.resources.displayMetrics.density).toInt()
            row.setPadding(pad, pad, pad, pad)
            row.addView(TextView(parent.context))
            row.addView(TextView(parent.context))
            row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return object : RecyclerView.ViewHolder(row) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = rows[position]
            val row = holder.itemView as LinearLayout
            val title = row.getChildAt(0) as TextView
            val subtitle = row.getChildAt(1) as TextView
            title.text = if (item.title != 0) context.getString(item.title) else ""
            title.setTypeface(null, if (item.isHeader) Typeface.BOLD else Typeface.NORMAL)
            if (item.icon != 0) {
                title.setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0)
            } else {
                title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }
            subtitle.text = item.subtitle ?: ""
            subtitle.visibility = if (item.subtitle.isNullOrEmpty()) View.GONE else View.VISIBLE
            if (item.isHeader) {
                row.setOnClickListener(null)
            } else {
                row.setOnClickListener { listener?.onItemClick(list, item, holder.adapterPosition) }
            }
        }
    }
}
