package o

import android.content.Context
import android.view.View
import androidx.annotation.IdRes
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * Builds a vertical list of [SpinnerItem]s in a RecyclerView with a [MenuAdapter].
 *
 * @param configure runs on the new builder: add items, set an adapter or listeners
 */
class MenuListBuilder @JvmOverloads constructor(
    private val context: Context,
    configure: (MenuListBuilder.() -> Unit)? = null
) {

    private var items: MutableList<SpinnerItem> = ArrayList()
    private var adapter: MenuAdapter? = null
    private var clickListener: MenuAdapter.ItemClickListener? = null
    private var menuListener: MenuAdapter.ItemMenuListener? = null
    private var checkedListener: MenuAdapter.OnItemCheckedListener? = null
    private var divider = false
    private var displayMode = 1
    private var multiline = false
    private var selection = false
    private var scrollable = true
    private var sortable = false
    private var fixedSize = false
    private var itemSpacing = 0
    private var itemMinHeight = 0
    private var padding = 0

    /** Look of the rows. */
    var adapterStyle: MenuAdapter.Style = MenuAdapter.Style.STANDARD
        set(value) {
            field = value
            adapter?.style = value
        }

    private var checkCheckable: ((SpinnerItem) -> Boolean)? = null

    private var headerSpace = false
    private var footerSpace = false

    /** The list view last built, built now if none was. */
    private var builtView: RecyclerView? = null

    init {
        configure?.invoke(this)
    }

    companion object {
        /** A new builder, [configure] run on it (same as the constructor). */
        @JvmStatic
        fun create(context: Context, configure: (MenuListBuilder.() -> Unit)? = null): MenuListBuilder =
            MenuListBuilder(context, configure)

        /** A new builder of a list shown inside a content's own RecyclerView (see [build]). */
        @JvmStatic
        fun createInside(context: Context): MenuListBuilder = MenuListBuilder(context)
    }

    fun addItems(items: List<SpinnerItem>) {
        // a caller's own first list is shown itself: refilling it and notifying the adapter updates the rows
        if (this.items.isEmpty() && adapter == null && items is ArrayList) this.items = items else this.items.addAll(items)
    }

    /** Adds [items], shown in rows of [displayMode] (see [ListItemView.setDisplayMode]), on more lines when [multiline]. */
    fun addItems(items: List<SpinnerItem>, displayMode: Int, multiline: Boolean = false) {
        this.items.addAll(items)
        this.displayMode = displayMode
        this.multiline = multiline
    }

    /** Uses [adapter] in place of a plain [MenuAdapter] over the added items. */
    fun setAdapter(adapter: MenuAdapter) {
        this.adapter = adapter
    }

    /** Replaces the added items with [items]. */
    fun setItems(items: List<SpinnerItem>) {
        val copy = items.toList()
        this.items.clear()
        this.items.addAll(copy)
    }

    /** Replaces the added items with [items], shown as [addItems] shows them. */
    @JvmOverloads
    fun setItems(items: List<SpinnerItem>, displayMode: Int, multiline: Boolean = false) {
        val copy = items.toList()
        this.items.clear()
        addItems(copy, displayMode, multiline)
    }

    fun setItemClickListener(listener: MenuAdapter.ItemClickListener) {
        clickListener = listener
    }

    /** Same as [setItemClickListener]. */
    fun setOnItemClickListener(listener: MenuAdapter.ItemClickListener) = setItemClickListener(listener)

    /** [listener] is told of the row the user picks (a click on it). */
    fun setOnItemSelectedListener(listener: MenuAdapter.OnItemSelectedListener) =
        setItemClickListener { adapter, item, position -> listener.onItemSelected(adapter, item, position) }

    /** Replaces the added items with [items]; the list scrolls by itself only when [scrollable]. */
    fun setItems(items: List<SpinnerItem>, scrollable: Boolean) {
        setItems(items)
        this.scrollable = scrollable
    }

    /** Same as [setupDivider]. */
    fun showDividers() = setupDivider()

    /** The menu's default look: dividers between the rows (name guessed from a dashboard caller). */
    fun applyDefaults() = setupDivider()

    /** A list laid out inside its dialog's scrolling content: it doesn't scroll by itself. */
    fun applyLayout() {
        scrollable = false
    }

    /** Same as [setItemClickListener]. */
    fun setListener(listener: MenuAdapter.ItemClickListener) = setItemClickListener(listener)

    /** The rows show which items are selected (checked). */
    fun showSelection() {
        selection = true
    }

    /** The rows show which items are selected (checked) when [selectable]. */
    fun setSelectable(selectable: Boolean) {
        selection = selectable
    }

    /** Sets up the adapter of the list (same as [prepare]). */
    fun setup(): MenuAdapter = prepare()

    /** The adapter of the list, null until the list is built. */
    fun getAdapter(): MenuAdapter? = adapter

    /** Listener of a click on a row, as [setItemClickListener] sets it. */
    var itemClickListener: MenuAdapter.ItemClickListener?
        @JvmName("itemClickListenerValue") get() = clickListener
        @JvmName("itemClickListenerValue") set(value) {
            clickListener = value
        }

    fun setItemMenuListener(listener: MenuAdapter.ItemMenuListener) {
        menuListener = listener
    }

    /** Listener of a row's menu, as [setItemMenuListener] sets it. */
    var itemMenuListener: MenuAdapter.ItemMenuListener?
        @JvmName("itemMenuListenerValue") get() = menuListener
        @JvmName("itemMenuListenerValue") set(value) {
            menuListener = value
        }

    /** Replaces the added items with [items], each row at least [itemMinHeight] pixels high. */
    fun populate(items: List<SpinnerItem>, itemMinHeight: Int = 0) {
        setItems(items)
        this.itemMinHeight = itemMinHeight
        adapter?.itemMinHeight = itemMinHeight
    }

    /** Shows [items]; rows of a [isSortable] list are moved by dragging them. */
    fun build(items: List<SpinnerItem>, isSortable: Boolean = false) {
        setItems(items)
        sortable = isSortable
    }

    /** Drops the adapter of an earlier build: the next [attach] makes a new one over the items. */
    fun clear() {
        adapter = null
    }

    /** Rows in one column, top to bottom: the layout [attach] always gives the list. */
    fun setLinearLayout() {}

    /** The list's size does not change with its content ([RecyclerView.setHasFixedSize]). */
    fun setHasFixedSize(fixed: Boolean) {
        fixedSize = fixed
    }

    /** Space of [px] pixels between the rows. */
    fun setItemSpacing(px: Float) {
        itemSpacing = px.toInt()
    }

    /** Sets up the RecyclerView with [recyclerId] inside [root] with the list (as [build]). */
    fun attachTo(root: View, @IdRes recyclerId: Int): RecyclerView = build(root, recyclerId)

    /** A click on a checkable row switches its check state and tells [listener]. */
    fun setOnItemCheckedListener(listener: MenuAdapter.OnItemCheckedListener) {
        checkedListener = listener
    }

    /** A click on a row that [listener] finds checkable switches its check state and tells it. */
    fun setItemCheckListener(listener: MenuAdapter.OnItemCheckListener) {
        checkCheckable = listener::isCheckable
        checkedListener = MenuAdapter.OnItemCheckedListener { _, item, _ ->
            listener.onItemCheckChanged(item, builtView ?: View(context))
        }
    }

    /** Free space above the first row. */
    fun setHeader() {
        headerSpace = true
    }

    /** Free space below the last row. */
    fun setFooter() {
        footerSpace = true
    }

    /** Sets up the RecyclerView with [recyclerId] inside [root] with the list (as [build]). */
    fun attach(root: View, @IdRes recyclerId: Int): RecyclerView = build(root, recyclerId)

    /** Draws dividers between the rows. */
    fun setupDivider() {
        divider = true
    }

    /** The adapter of the list, created over the added items when none was set. */
    /** Adds [items], their rows set up by [setup] (see [setMultiline]); the list's adapter. */
    fun addItems(items: List<SpinnerItem>, setup: MenuListBuilder.() -> Unit): MenuAdapter {
        addItems(items)
        setup()
        return prepare()
    }

    /** Rows show their texts on more lines when [enable]. */
    fun setMultiline(enable: Boolean) {
        multiline = enable
        adapter?.multiline = enable
    }

    fun prepare(): MenuAdapter {
        val a = adapter ?: MenuAdapter(context, items).also {
            it.style = adapterStyle
            it.displayMode = displayMode
            it.multiline = multiline
            it.itemMinHeight = itemMinHeight
            adapter = it
        }
        if (selection) {
            a.items.forEach { it.isCheckable = true }
        }
        checkCheckable?.let { check -> a.items.forEach { it.isCheckable = it.isCheckable && check(it) } }
        clickListener?.let { a.setItemClickListener(it) }
        menuListener?.let { a.setItemMenuListener(it) }
        checkedListener?.let { a.setOnItemCheckedListener(it) }
        return a
    }

    /** Sets up the adapter of the list's rows (as [prepare]). */
    fun setupViews() {
        prepare()
    }

    /** A click on a checkable row switches its check state (kept when a listener is set). */
    fun setupListeners() {
        if (checkedListener == null) {
            checkedListener = MenuAdapter.OnItemCheckedListener { _, _, _ -> }
        }
        prepare()
    }

    /** Sets up the RecyclerView with [recyclerId] inside [root] with the list (as [build]). */
    fun findView(root: View, @IdRes recyclerId: Int): RecyclerView = build(root, recyclerId)

    /** Sets up [recyclerView] with the list. */
    fun attach(recyclerView: RecyclerView): RecyclerView {
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.setHasFixedSize(fixedSize)
        if (sortable) {
            ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
                override fun onMove(rv: RecyclerView, from: RecyclerView.ViewHolder, to: RecyclerView.ViewHolder): Boolean {
                    java.util.Collections.swap(adapter?.items ?: items, from.bindingAdapterPosition, to.bindingAdapterPosition)
                    rv.adapter?.notifyItemMoved(from.bindingAdapterPosition, to.bindingAdapterPosition)
                    return true
                }

                override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
            }).attachToRecyclerView(recyclerView)
        }
        recyclerView.isNestedScrollingEnabled = scrollable
        if (divider) {
            recyclerView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        }
        if (itemSpacing > 0) {
            val space = itemSpacing
            recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(out: android.graphics.Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    if (parent.getChildAdapterPosition(view) > 0) out.top = space
                }
            })
        }
        if (padding > 0) {
            recyclerView.setPadding(padding, padding, padding, padding)
        }
        if (headerSpace || footerSpace) {
            val space = (8 * context.resources.displayMetrics.density).toInt()
            recyclerView.setPadding(recyclerView.paddingLeft, recyclerView.paddingTop + if (headerSpace) space else 0,
                recyclerView.paddingRight, recyclerView.paddingBottom + if (footerSpace) space else 0)
            recyclerView.clipToPadding = false
        }
        prepare().attachTo(recyclerView)
        builtView = recyclerView
        return recyclerView
    }

    /** Padding [px] around the list. */
    fun setPadding(px: Int) {
        padding = px
    }

    /** The list's usual padding (8 dp). */
    fun useDefaultMargins() {
        padding = (8 * context.resources.displayMetrics.density).toInt()
    }

    /** Rows at least the usual height (48 dp). */
    fun useDefaultHeight() {
        itemMinHeight = (48 * context.resources.displayMetrics.density).toInt()
    }

    /** Dividers between the rows, below the last one too. */
    fun setDrawLast(drawLast: Boolean) {
        divider = drawLast
    }

    /** Same as [attach]. */
    fun setRecyclerView(recyclerView: RecyclerView): RecyclerView = attach(recyclerView)

    /** Same as [attach]. */
    fun attachTo(recyclerView: RecyclerView): RecyclerView = attach(recyclerView)

    /** Sets up the RecyclerView with [recyclerId] inside [root] with the list. */
    fun build(root: View, @IdRes recyclerId: Int): RecyclerView = attach(ViewCompat.requireViewById(root, recyclerId))

    /** A new RecyclerView with the list. */
    fun build(): RecyclerView = attach(RecyclerView(context))

    /** Same as [build]. */
    fun createView(): RecyclerView = build()

    /** Adds rows of layers [items], each shown with its selection (checked) state. */
    fun addLayers(items: List<SpinnerItem>) {
        items.forEach { it.setSelectable(true) }
        addItems(items)
        showSelection()
    }

    /** Shows the list in [recyclerView] (same as [attach]). */
    fun show(recyclerView: RecyclerView): RecyclerView = attach(recyclerView)

    /** The list view last built (see [build]), built now if none was. */
    val view: RecyclerView
        get() = builtView ?: build()

    /** Same as [setItemMenuListener]. */
    fun setItemListener(listener: MenuAdapter.ItemMenuListener) = setItemMenuListener(listener)

    /** The list's usual look: rows with dividers (GUESS). */
    fun addDefaults() = setupDivider()

    /** The list's rows are all added: its adapter is set up over them (as [prepare]). */
    fun finish() = prepare()

    /** Ends the list: it scrolls by itself (GUESS). */
    fun addClose() {
        scrollable = true
    }

    /** Look of the rows, see [MenuAdapter.ViewStyle]. */
    private var viewStyle = MenuAdapter.ViewStyle.LIST

    /** Whether header rows are shown. */
    private var showHeaders = true

    /**
     * Show the list [items] itself (not a copy: a caller that refills it and tells the adapter
     * sees the new rows), in rows of [displayMode], on more lines when [multiline].
     */
    fun build(items: MutableList<SpinnerItem>, displayMode: Int, multiline: Boolean) {
        this.displayMode = displayMode
        this.multiline = multiline
        setAdapter(MenuAdapter(context, items).also {
            it.displayMode = displayMode
            it.multiline = multiline
        })
    }

    /** Set the look of the rows. */
    fun style(style: MenuAdapter.ViewStyle) {
        viewStyle = style
    }

    /** Set whether header rows are shown. */
    fun setShowHeaders(show: Boolean) {
        showHeaders = show
    }

    /** Set up the list [recyclerId] of [root] (as [build]) and return it. */
    fun findList(root: View, @IdRes recyclerId: Int): RecyclerView = build(root, recyclerId)

    /** Sets up the adapter of the list (same as [prepare]). */
    fun initialize(): MenuAdapter = prepare()

    /** The RecyclerView with [recyclerId] in [root], with this builder's list attached. */
    fun findRecycler(root: View, @IdRes recyclerId: Int): RecyclerView = build(root, recyclerId)

    /** Attaches this builder's list to [recyclerView] (same as [attach]). */
    fun build(recyclerView: RecyclerView): RecyclerView = attach(recyclerView)

    /**
     * A new list view: its root view (the list itself) and the list, scrolling if [scrollable],
     * with dividers between the rows if [withDivider].
     */
    fun build(scrollable: Boolean, withDivider: Boolean): Pair<View, RecyclerView> {
        this.scrollable = scrollable
        if (withDivider) {
            setupDivider()
        }
        val list = build()
        return Pair(list, list)
    }
}
