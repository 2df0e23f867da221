package o

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.android.library.core.R

/** List rows of the app are [ListItemView]s; some code names them MapThemeListView. */
typealias MapThemeListView = ListItemView

/**
 * Recycler adapter that shows [SpinnerItem]s as [ListItemView] rows: icon, title, subtitle and,
 * with an [ItemMenuListener], a menu button. Subclasses adjust rows in [onCreateView] and
 * [bindItem].
 */
open class MenuAdapter(
    protected val context: Context,
    val items: MutableList<SpinnerItem>
) : RecyclerView.Adapter<MenuAdapter.Holder>() {

    /** A row was picked (see [MenuBuilder]). */
    interface OnSelectListener {
        fun onSelect(port: MenuAdapter, item: SpinnerItem, position: Int)
    }

    /** The content of an expanded row was edited (see [MenuBuilder]). */
    interface OnActionListener {
        fun onAction(adapter: MenuAdapter, item: SpinnerItem, position: Int)
    }

    /** Told of edits in the expanded rows. */
    var actionListener: OnActionListener? = null

    /** Sets up the row of [item] in [holder] after it got its texts and icon. */
    open fun bind(holder: Holder, item: SpinnerItem, position: Int) {}

    /** Click on a row. */
    fun interface ItemClickListener {
        fun onItemClick(adapter: MenuAdapter, item: SpinnerItem, position: Int)
    }

    /** The user picked a row (see [MenuListBuilder.setOnItemSelectedListener]). */
    fun interface OnItemSelectedListener {
        fun onItemSelected(adapter: MenuAdapter, item: SpinnerItem, position: Int)
    }

    /** Menu button of a row. */
    interface ItemMenuListener {
        /** True when the row of [item] gets a menu button. */
        fun canShowMenu(item: SpinnerItem): Boolean = isMenuEnabled(item)

        /** The menu button of the row of [item] was clicked. */
        fun showMenu(item: SpinnerItem, view: View) = onShowMenu(item, view)

        /** Same as [canShowMenu], as some lists name it. */
        fun isMenuEnabled(item: SpinnerItem): Boolean = accept(item)

        /** Same as [showMenu], as some lists name it. */
        fun onShowMenu(item: SpinnerItem, view: View) = onItemMenuClick(item, view)

        /** Same as [showMenu], as the list of projects names it. */
        fun onItemMenuClick(item: SpinnerItem, view: View) = onItemMenu(item, view)

        /** Same as [showMenu], as the navigation screens name it. */
        fun onItemMenu(item: SpinnerItem, anchorView: View) = onItemClick(item, anchorView)

        /** A long click on the row of [item]; true if it was used. */
        fun onItemLongClick(item: SpinnerItem): Boolean = false

        /** Same as [canShowMenu], as some lists name it. */
        fun accept(item: SpinnerItem): Boolean = true

        /** Same as [showMenu], as some lists name it. */
        fun onItemClick(item: SpinnerItem, view: View) {}
    }

    /** Check state of a row's item, switched by a click on the row. */
    fun interface OnItemCheckedListener {
        fun onItemChecked(adapter: MenuAdapter, item: SpinnerItem, position: Int)
    }

    /** A row's check state was switched ([onItemCheckChanged]); [isCheckable] rows switch on a click. */
    interface OnItemCheckListener {
        fun onItemCheckChanged(item: SpinnerItem, view: View)

        fun isCheckable(item: SpinnerItem): Boolean
    }

    /** The check state of [item] at [position] was switched by a click. */
    open fun onItemCheckChanged(item: SpinnerItem, position: Int) {}

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /** The row ([header] rows hold the header's view instead). */
        val view: ListItemView get() = itemView as ListItemView

        /** The row's menu button shows [icon] and runs [action]. */
        fun setMenuItem(@androidx.annotation.DrawableRes icon: Int, action: () -> Unit) = view.setMenuItem(icon) { action() }

        /** Hides the row's menu button. */
        fun hideMenu() = view.setMenuItemNotCheckable()
    }

    /** Display mode of the rows (see [ListItemView.setDisplayMode]). */
    var displayMode = 1

    /** Whether the rows show their texts on more lines. */
    var multiline = false

    /** Least height of a row in pixels, 0 for none. */
    var itemMinHeight = 0

    /** View shown above the rows, `null` for none (see [setHeader]). */
    private var header: View? = null

    /** Count of rows above the items: 1 with a header. */
    private val headerCount: Int get() = if (header != null) 1 else 0

    /**
     * Shows [view] above the rows (a picker of the list's setting ...): the adapter position of
     * an item is then one ahead of its index in [items].
     */
    fun setHeader(view: View) {
        header = view
        notifyDataSetChanged()
    }

    /** Shows [view] above the rows (as [setHeader]). */
    fun addView(view: View) = setHeader(view)

    /** Look of the rows: plain rows or cards. */
    enum class Style { STANDARD, CARDS }

    /** Look of the rows. */
    var style = Style.STANDARD

    private var clickListener: ItemClickListener? = null
    private var menuListener: ItemMenuListener? = null
    private var checkedListener: OnItemCheckedListener? = null

    fun setItemClickListener(listener: ItemClickListener?) {
        clickListener = listener
    }

    /** With [listener] set, a click on the row of a checkable item switches its check state. */
    fun setOnItemCheckedListener(listener: OnItemCheckedListener?) {
        checkedListener = listener
    }

    fun setItemMenuListener(listener: ItemMenuListener?) {
        menuListener = listener
        notifyDataSetChanged()
    }

    /** Sets this adapter and a vertical layout on [recyclerView]. */
    fun attachTo(recyclerView: RecyclerView) {
        if (recyclerView.layoutManager == null) {
            recyclerView.layoutManager = LinearLayoutManager(context)
        }
        recyclerView.adapter = this
    }

    /** Called once for every new row view. */
    open fun onCreateView(view: ListItemView) {}

    /** Sets up every new row view, before [onCreateView]. */
    open fun setupView(view: MapThemeListView) {}

    /** Inserts [item] at [position] of the items and shows it. */
    fun addItem(item: SpinnerItem, position: Int) {
        items.add(position, item)
        notifyItemInserted(position + headerCount)
    }

    /** Index of the last item, -1 without items. */
    val lastIndex: Int get() = items.lastIndex

    /** The item at [index], null when there is none; [includeHeaders] keeps header rows. */
    fun getItem(index: Int, includeHeaders: Boolean): SpinnerItem? =
        items.getOrNull(index)?.takeIf { includeHeaders || !it.isHeader }

    /** Called for every row when it is bound, before [bindItem]. */
    open fun onBindView(view: MapThemeListView) {}

    /** Called after the row of [item] got its texts and icon. */
    open fun bindItem(view: ListItemView, item: SpinnerItem, position: Int) {}

    override fun getItemCount(): Int = items.size + headerCount

    override fun getItemId(position: Int): Long =
        if (position < headerCount) RecyclerView.NO_ID else items[position - headerCount].id

    override fun getItemViewType(position: Int): Int =
        if (position < headerCount) TYPE_HEADER else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val headerView = header
        if (viewType == TYPE_HEADER && headerView != null) {
            // one view for the header: taken from a holder it was in before
            (headerView.parent as? ViewGroup)?.removeView(headerView)
            headerView.layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return Holder(headerView)
        }
        val view = ListItemView(parent.context)
        view.setDisplayMode(displayMode)
        view.setMultiline(multiline)
        view.minimumHeight = itemMinHeight
        view.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setupView(view)
        onCreateView(view)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        if (position < headerCount) {
            return
        }
        val item = items[position - headerCount]
        val view = holder.view
        // a recycled row drops the menu button of the item it showed before
        view.setMenuItemNotCheckable()
        view.setupFromItem(item)
        view.setOnClickListener {
            val pos = holder.bindingAdapterPosition - headerCount
            if (pos >= 0) {
                val clicked = items[pos]
                val checked = checkedListener
                if (checked != null && clicked.isCheckable) {
                    clicked.isChecked = !clicked.isChecked
                    notifyItemChanged(pos + headerCount)
                    onItemCheckChanged(clicked, pos)
                    checked.onItemChecked(this, clicked, pos)
                }
                clickListener?.onItemClick(this, clicked, pos)
            }
        }
        val menu = menuListener
        if (menu != null && menu.canShowMenu(item)) {
            view.setMenuItem(R.drawable.ic_more_ver) { anchor -> menu.showMenu(item, anchor) }
        }
        onBindView(view)
        bindItem(view, item, position - headerCount)
        bind(holder, item, position - headerCount)
    }

    private companion object {
        /** View type of the header row. */
        const val TYPE_HEADER = 1
    }

    /** Look of the rows: plain rows or cards. */
    enum class ViewStyle {
        LIST,
        CARDS
    }
}
