package app

import o.ListItem
import o.ListConfig
import app.ViewUtils
import o.ListItemView as ItemRow
import o.SubheaderView as InlineRow
import o.FragmentPagerStateAdapter.Type as ItemRowHolder
import common.dimen

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.android.library.core.R
import java.security.InvalidParameterException

/**
 * Adapter for lists of [ListItem].
 */
internal open class ListItemAdapter(
    context: Context,
    items: List<ListItem>
) : BaseItemAdapter<ListItem>(context, items), View.OnClickListener, View.OnLongClickListener {

    /**
     * Definition of style applied for item rows.
     */
    enum class DisplayStyle {
        STANDARD,
        CARDS
    }

    // LISTENERS
    private var itemClickListener: ItemClickListener? = null
    private var longClickListener: OnItemLongClickListener? = null
    private var clickListener: ClickListener? = null
    private var menuListener: MenuListener? = null

    // PARAMS
    private var displayStyle = DisplayStyle.STANDARD

    /**
     * Set listener for single click on whole item.
     */
    fun setItemClickListener(listener: ItemClickListener?) {
        itemClickListener = listener
    }

    /**
     * Set listener for long click on whole item.
     */
    fun setLongClickListener(receiver: OnItemLongClickListener?) {
        longClickListener = receiver
    }

    /**
     * Set listener for change of CheckBox selection.
     */
    fun setClickListener(listener: ClickListener?) {
        clickListener = listener
    }

    /**
     * Set listener for menu click (three vertical dots).
     */
    fun setMenuListener(listener: MenuListener?) {
        menuListener = listener
    }

    /**
     * Set style applied for all items in the list.
     */
    fun setDisplayStyle(style: DisplayStyle) {
        displayStyle = style
    }

    /**
     * Resolves the view type based on
     * the content of the item.
     */
    override fun getItemViewType(i: Int): Int {
        // initialize response, only type 1 is resolved further
        val resolved = super.getItemViewType(i)
        // Types other than 1 from the base adapter are returned unchanged.
        if (resolved != 1) return resolved

        // resolve type from item
        val item = getItem(i, true)
        // A missing item falls back to TYPE_ITEM.
        if (item?.isHeader ?: false){
            return TYPE_SUBHEADER
        }
        return TYPE_ITEM
    }

    /**
     * Creates view holder for given type.
     */
        override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // handle special types
            when (viewType) {
                // The layout root must be an InlineRow or the cast throws. Subheader rows get no
                // click listeners.
                TYPE_SUBHEADER -> {
                    // create view
                    val view = inflater.inflate(
                        R.layout.styled_subheader_primary,
                        parent,
                        false
                    ) as InlineRow

                    // finish initialization
                    return InlineHolder(view)
                }
                TYPE_ITEM -> {}
                else -> {
                    // Only TYPE_ITEM and TYPE_SUBHEADER are created here, and any other type
                    // throws.
                    throw InvalidParameterException("Unsupported type: $viewType")
                }
            }

            // for type ITEM we base rows on built-in types
            val holder = ItemRowHolder.create(inflater, parent, ListConfig.ItemStyle.valueOf(displayStyle.name))

            // attach listener
            holder.row.setOnClickListener(this)
            holder.row.setOnLongClickListener(this)
            // Called after the adapter is attached as click handler, so an override can replace
            // those listeners.
            onRowCreated(holder.row)
            return holder
        }

    /**
     * Method called when new item row is created.
     */
    open fun onRowCreated(row: ItemRow) {

    }

    /**
     * Binds given item to the view holder.
     * @param provider  view holder to use (if possible)
     * @param item  item to use for bind
     * @param position  current adapter position
     */
        override fun bindItem(provider: RecyclerView.ViewHolder, item: ListItem, position: Int) {
            // Subheaders draw their line at every position except selectedPosition(). Item rows
            // are clickable only when selectable and either a click or long-click listener exists
            // or the item is checkable.
            when (provider) {
                is InlineHolder -> {
                    // set shared attributes
                    provider.row.drawLine = position - selectedPosition() != 0
                    ViewUtils.setIndent(
                        provider.row,
                        dimen(R.dimen.component_padding_half)
                    )

                    // set title
                    provider.row.setText(item.textPrim)
                }
                is ItemRowHolder -> {
                    // we set state first, maybe we will disable click
                    provider.row.setClickable(
                        item.isSelectable && (itemClickListener != null ||
                                longClickListener != null || item.isCheckable)
                    )

                    // set handler for item row
                    val l = menuListener
                    // Whether the menu shows is decided at bind time, but the click re-reads
                    // menuListener, so a listener cleared later receives nothing.
                    if (l != null && l.canShowMenu(item)) {
                        provider.row.setMenuItem(R.drawable.ic_more_ver) { v ->
                            menuListener?.onMenuClick(item, v)
                        }
                    } else {
                        // Hiding is needed because a recycled row may still show the menu of an
                        // earlier item.
                        provider.row.clearMenuItem()
                    }

                    // set main attributes
                    provider.row.setupFromItem(item)

                    // allow extending adapter to add do something more
                    onRowBound(provider.row, item, position)
                }
            }
        }

    /**
     * Method called when item row is actually bind (is called after binding).
     */
        open fun onRowBound(row: ItemRow, item: ListItem, position: Int) {

        }

    /**
     * Passes given state to holders of item rows.
     * @param state    state to apply
     * @param holder    recycler item
     */
    override fun onBindState(state: RowState, holder: RecyclerView.ViewHolder) {
        // checks and initialization
        if (holder !is ItemRowHolder) return

        // bind
        holder.bindState(state)
    }

    /**
     * Handles single click on item row.
     */
    override fun onClick(v: View) {
        // initialize click item
        val item = v.tag as? ListItem ?: return

        // check type of content
        if (item.isCheckable && v is Checkable) {
            // update checkbox
            v.toggle()
            // The item takes its checked state from the view after the toggle, so both stay in
            // step. Clicks on views without a ListItem tag were already ignored above.
            item.setChecked(v.isChecked)

            // allow callback usage
            clickListener?.let {
                // ClickListener takes precedence, and ItemClickListener hears about the toggle
                // only when no ClickListener is set.
                it.onCheckChanged(this, item, positionOf(item))
                return
            }

            itemClickListener?.let {
                it.onItemClick(this, item, positionOf(item))
                return
            }
        }

        // allow only item click
        itemClickListener?.onItemClick(this, item, positionOf(item))
    }

    /**
     * Do long click on whole item.
     * @param v view that was clicked
     */
    override fun onLongClick(v: View): Boolean {
        // initialize click item
        val item = v.tag as? ListItem
        // Returns the listener's result. Without a tagged item or a listener, the long click is
        // not consumed.
        if (item != null) {
            longClickListener?.let {
                return it.onItemLongClick(this, item, positionOf(item))
            }
        }

        // unable to accomplish task
        return false
    }

    internal interface MenuListener {
        fun onMenuClick(item: ListItem, view: View)

        fun canShowMenu(item: ListItem): Boolean
    }

    /**
     * Interface definition for callback when selection was done in data adapter.
     */
    interface ClickListener {
        /**
         * Checkable has change state.
         */
        fun onCheckChanged(adapter: ListItemAdapter, item: ListItem, pos: Int)
    }

    /**
     * Interface definition for callback to be
     * invoked after click on item.
     */
    interface ItemClickListener {
        /**
         * Item was selected (clicked).
         */
        fun onItemClick(adapter: ListItemAdapter, item: ListItem, pos: Int)
    }

    /**
     * Interface definition for callback to be
     * invoked after long click on item.
     */
    interface OnItemLongClickListener {
        /**
         * On single long click on item.
         */
        fun onItemLongClick(adapter: ListItemAdapter, item: ListItem, pos: Int): Boolean
    }

    /**
     * Holder is generic [RecyclerView.ViewHolder] wrapper for only
     * [InlineRow] in [ListItemAdapter].
     */
    internal class InlineHolder constructor(view: InlineRow) : RecyclerView.ViewHolder(view) {
        /**
         * Settable only inside the holder, so binding code can read the row but not swap it.
         */
        var row: InlineRow = view
            private set
    }

    companion object {
        private const val TYPE_ITEM = 10
        private const val TYPE_SUBHEADER = 11

        const val TYPE_HEADER = 8
    }
}
