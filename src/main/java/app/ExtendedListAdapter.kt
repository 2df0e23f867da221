package app

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.CallSuper
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.android.library.core.R
import java.io.InvalidObjectException

/**
 * Extended [RecyclerView.Adapter] for objects of type [T].
 * @param context current context
 * @param items   data to display
 */
abstract class ExtendedListAdapter<T, VH : RecyclerView.ViewHolder>(
    val context: Context,
    private val items: MutableList<T>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemMoveHelper.SwapAdapter {

    // gravity, for marking internal items
    var gravity: ListGravity? = null

    // inflater used for inflating child view
    private val inflater = LayoutInflater.from(context)

    // save header and footer data
    private val headers = ArrayList<View>()
    private val footers = ArrayList<View>()

    // holds animation to be used for first item
    private var firstItemAnim: Int = 0

    // holds animation to be used for subsequent items
    private var itemAnim: Int = R.anim.list_anim_02

    /**
     * Get item at position.
     */
    public fun getItem(position: Int, includeHeaders: Boolean = false): T? {
        // With includeHeaders the position is an adapter position, so headers are subtracted. For
        // example, with 2 headers, position 3 maps to data index 1. Header and footer positions
        // fall outside 0 until items.size and return null.
        val realPos = if (includeHeaders) position - headers.size else position
        return if (realPos in 0 until items.size) {
            items[realPos]
        } else {
            null
        }
    }

    /**
     * Get count of all elements.
     */
    public override fun getItemCount(): Int {
        return headers.size + items.size + footers.size
    }

    /**
     * @return  count of items which are assigned to this adapter
     */
    fun dataCount(): Int {
        return items.size
    }

    /**
     * Method for obtaining adapter position from data.
     * @param dataItem data for searching
     * @return adapter position, respecting headers
     */
    public fun indexOf(dataItem: T): Int {
        // This compares by identity (===), not equals, and scans every adapter position. The
        // result includes the header offset, and is -1 when the item is absent.
        return (0 until itemCount).find { getItem(it, true) === dataItem } ?: -1
    }

    /**
     * Get type of item at specified position.
     */
    @CallSuper
    public override fun getItemViewType(position: Int): Int {
        // Adapter order is headers, then data items, then footers. For example, with 1 header and
        // 3 items, position 4 is the first footer.
        return when {
            position < headers.size -> {
                VIEW_TYPE_HEADER
            }
            position >= headers.size + items.size -> {
                VIEW_TYPE_FOOTER
            }
            else -> {
                VIEW_TYPE_ITEM
            }
        }
    }

    /**
     * Add item.
     */
    public fun addItem(item: T, position: Int) {
        items.add(position, item)
        notifyItemInserted(position)
    }

    /**
     * Remove item.
     */
    public fun remove(item: T) {
        // The index is taken before removal, because the item can no longer be found afterwards.
        // If the item is absent, the whole list is refreshed.
        val dataIndex = items.indexOf(item)
        items.remove(item)
        if (dataIndex >= 0) {
            notifyItemRemoved(headers.size + dataIndex)
        } else {
            notifyDataSetChanged()
        }
    }

    /**
     * Add header view.
     */
    public fun addHeader(view: View) {
        if (!headers.contains(view)) {
            headers.add(view)
            // The new header takes the last header slot, so every data item and footer shifts down
            // by one.
            notifyItemInserted(headers.size - 1)
        }
    }

    /**
     * @return number of header components
     */
    public fun headerCount(): Int {
        return headers.size
    }

    /**
     * Add footer view.
     */
    public fun addFooter(view: View) {
        if (!footers.contains(view)) {
            footers.add(view)
            // The footer was already appended, so its position is the last adapter position.
            notifyItemInserted(headers.size + items.size + footers.size - 1)
        }
    }

    /**
     * Creates item view holder.
     * @param inflater inflater for handling view
     * @param parent   parent for created view
     * @return new view holder
     */
    abstract fun createItemHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
        viewType: Int
    ): VH

    @CallSuper
    public final override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_HEADER || viewType == VIEW_TYPE_FOOTER) {
            val layout = FrameLayout(parent.context)
            layout.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            ContainerHolder(layout)
        } else {
            createItemHolder(inflater, parent, viewType).let {
                // Every item holder starts with a bind count of 0. onBindViewHolder casts this tag
                // to Int, so item holders must come through this method, which is final.
                it.itemView.setTag(R.id.list_view_holder_binds, 0)
                it
            }
        }
    }

    /**
     * Bind view to required item.
     * @param item data to bind
     * @param position position where item is placed
     */
    public abstract fun onBindItem(holder: VH, item: T, position: Int)

    /**
     * Bind gravity to visual representation
     * @param gravity gravity to bind
     */
    @CallSuper
    public open fun bindGravity(gravity: ListGravity, holder: VH) { }

    @CallSuper
    public override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (position < headers.size) {
            val header = headers[position]
            setupView(holder as ContainerHolder, header)
        } else if (position >= headers.size + items.size) {
            // Footer index is the position minus headers and items. For example, with 2 headers
            // and 5 items, position 8 is footer 1.
            val footer = footers[position - items.size - headers.size]
            setupView(holder as ContainerHolder, footer)
        } else {
            val item = getItem(position, true)
                    ?: throw InvalidObjectException("Item not available for index $position")
            onBindItem(holder as VH, item, position)

            // check if we should start animation
            val count = holder.itemView.getTag(R.id.list_view_holder_binds) as Int
            // The first bind of a holder plays firstItemAnim, and rebinds of a recycled holder
            // play itemAnim. A resource value of 0 disables either animation.
            if (count == 0 && firstItemAnim != 0) {
                holder.itemView.playAnimation(firstItemAnim)
            } else if (count > 0 && itemAnim != 0) {
                holder.itemView.playAnimation(itemAnim)
            }
            holder.itemView.setTag(R.id.list_view_holder_binds, count + 1)

            // set marker if required
            gravity?.also { bindGravity(it, holder) }
        }
    }

    /**
     * Holder for header and footer views.
     */
    private class ContainerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * onCreateViewHolder always creates a FrameLayout for header and footer types.
         */
        val container = itemView as ViewGroup
    }

    private fun setupView(holder: ContainerHolder, view: View) {
        holder.container.removeAllViews()
        // remove view from previous parent
        if (view.parent != null) {
            val parent = view.parent
            (parent as FrameLayout).removeView(view)
        }
        holder.container.addView(view)
    }

    override fun swapItems(startIndex: Int, endIndex: Int) {
        if (endIndex >= headers.size + items.size) {
            // log error
            Logger4.d("swapItems($startIndex, $endIndex)," +
                    " invalid end index")
            return
        }
        // Removing then reinserting moves one item and shifts the items between both indices by
        // one.
        val item = items.removeAt(startIndex - headers.size)
        items.add(endIndex - headers.size, item)
        notifyItemMoved(startIndex, endIndex)
    }

    companion object {
        /**
         * Specify type for view item.
         */
        private const val VIEW_TYPE_HEADER = 1001
        /**
         * onCreateViewHolder routes 1001 and 1002 to header and footer containers, so item view
         * types from subclasses must not use them.
         */
        private const val VIEW_TYPE_ITEM = 1
        private const val VIEW_TYPE_FOOTER = 1002
    }
}
