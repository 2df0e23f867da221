package o

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Cells of the location picker's grid of location sources ([Location]): each the source's icon
 * above its name; a tap on a cell goes to the [listener].
 */
class LocationAdapter(context: Context, items: MutableList<SpinnerItem>) : RecyclerAdapterBase(context, items) {

    /** Tap on a source's cell. */
    interface OnItemClickListener {
        fun onItemClick(adapter: LocationAdapter, item: SpinnerItem, position: Int)
    }

    var listener: OnItemClickListener? = null

    /** Holder of one cell. */
    class CellHolder(val cell: LinearLayout, val icon: ImageView, val title: TextView) : RecyclerView.ViewHolder(cell)

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val density = context.resources.displayMetrics.density
        val pad = (8 * density).toInt()
        val icon = ImageView(context)
        val title = TextView(context).apply {
            gravity = Gravity.CENTER_HORIZONTAL
            maxLines = 2
        }
        val cell = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(pad, pad, pad, pad)
            isClickable = true
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
            val size = (48 * density).toInt()
            addView(icon, LinearLayout.LayoutParams(size, size))
            addView(title, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        return CellHolder(cell, icon, title)
    }

    override fun onBindItem(holder: RecyclerView.ViewHolder, item: Any, pos: Int) {
        val h = holder as CellHolder
        val source = item as SpinnerItem
        h.icon.setImageDrawable(source.getIconDrawable(context))
        h.title.text = source.getTitle(context)
        h.cell.setOnClickListener {
            val position = h.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) {
                listener?.onItemClick(this, getItem(position) as SpinnerItem, position)
            }
        }
    }
}
