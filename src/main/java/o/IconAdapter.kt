package o

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView

/**
 * Grid of icons: each item's picture comes from [loadIcon]; taps and long presses go to the
 * listeners with the item and its position.
 */
class IconAdapter(
    private val items: List<ListItem>,
    private val loadIcon: (ListItem) -> Drawable?
) : RecyclerView.Adapter<IconAdapter.Holder>() {

    interface OnItemClickListener {
        fun onItemClick(adapter: IconAdapter, data: ListItem, position: Int)
    }

    interface OnItemLongClickListener {
        fun onItemLongClick(adapter: IconAdapter, data: ListItem, position: Int, view: View): Boolean
    }

    var itemClickListener: OnItemClickListener? = null
    var itemLongClickListener: OnItemLongClickListener? = null

    class Holder(val image: ImageView) : RecyclerView.ViewHolder(image)

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val size = ResourceUtils.getDimensionPx(com.dradenia.locus.core.R.dimen.layout_touch_target)
        val iv = ImageView(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size)
            scaleType = ImageView.ScaleType.CENTER_INSIDE
        }
        return Holder(iv)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.image.setImageDrawable(loadIcon(item))
        holder.image.setOnClickListener {
            itemClickListener?.onItemClick(this, item, holder.bindingAdapterPosition)
        }
        holder.image.setOnLongClickListener { v ->
            itemLongClickListener?.onItemLongClick(this, item, holder.bindingAdapterPosition, v) ?: false
        }
    }
}
