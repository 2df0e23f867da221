/*
 * Collects list settings through setters or the constructor's block, then applies them to a
 * RecyclerView when inflateRecyclerView, inflateWithShadows, findRecyclerView or applyTo runs, so
 * settings must be made before that call. There are two adapter paths: createAdapter builds a
 * ShapeListAdapter that configure wires to the ShapeListAdapter listeners, while setAdapter with
 * build attaches an ItemAdapter whose clicks go to the listener types declared here. build calls
 * findRecyclerView first, so every configure step runs before the ItemAdapter replaces any adapter
 * set there. Each configure call starts from no decorations and a new vertical
 * LinearLayoutManager.
 */
package core
import o.hide
import o.ResourceUtils

import o.ItemAdapter
import o.ListItem
import app.ItemMoveCallback
import o.ListItemView
import o.KeyboardUtils
import o.IconFactory as DrawableSource
import o.MapFileException as DividerDecoration

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.android.library.core.R
import java.security.InvalidParameterException

class RecyclerViewBuilder {

    constructor(context: Context) {
        this.context = context
    }

    constructor(context: Context, block: (RecyclerViewBuilder.() -> Unit)) :
            this(context) {

        // The block runs after context is set, so it may call any setter or createAdapter.
        block(this)
    }

    companion object {

        const val DEFAULT_PADDING = 8

        /**
         * Marker for the starting background; configure adds a divider only for a background other
         * than this one, and none when background is null.
         */
        private val EMPTY_DRAWABLE = DrawableSource.fromResource(
            R.drawable.var_empty
        ).toDrawable()

        /**
         * Returns false so the touch is not consumed and the list still scrolls after the keyboard
         * is hidden.
         */
        private fun hideKeyboard(recyclerView: RecyclerView, view: View, event: MotionEvent): Boolean {
            KeyboardUtils.hideKeyboard(recyclerView.rootView)
            return false
        }
    }

    private var paddingTop = 0

    private var paddingBottom = 0

    /**
     * Set by either padding setter, including through applyPaddingFromDimens; once true,
     * setLayoutStyle(CARDS) no longer replaces the padding.
     */
    private var paddingDirty = false

    private var scrollbarOnLeft = false

    /**
     * Should allow dismissing keyboard by touching the RecyclerView.
     */
    private var hideKeyboardOnTouch = false

    /**
     * When true, configure adds a spacing decoration sized by the floating action button layout
     * dimension.
     */
    private var fabSpacing = false

    /**
     * Left and right padding stay 0; only top and bottom can be changed.
     */
    private val paddingRight = 0

    private val paddingLeft = 0

    /**
     * Starts as EMPTY_DRAWABLE, which gives no divider; null from clearBackground also gives none.
     */
    private var background: Drawable? = EMPTY_DRAWABLE

    fun setFabSpacing(fabSpacing: Boolean) {
        this.fabSpacing = fabSpacing
    }

    fun setItemDecorator(decorator: ShapeListAdapter.ItemDecorator?) {
        this.itemDecorator = decorator
    }

    fun setSelectionHandler(handler: ShapeListAdapter.SelectionHandler?) {
        this.selectionHandler = handler
    }

    fun setOnItemClickListener(listener: ShapeListAdapter.ItemClickListener?) {
        this.onItemClickListener = listener
    }

    fun setOnItemLongClickListener(listener: ShapeListAdapter.ItemLongClickListener?) {
        this.onItemLongClickListener = listener
    }

    /**
     * Only CARDS gets default padding, and only if no padding was set earlier; for example
     * setPaddingTop(4) then setLayoutStyle(CARDS) keeps top 4 and bottom 0.
     */
    fun setLayoutStyle(layoutStyle: ShapeListAdapter.LayoutStyle) {
        this.layoutStyle = layoutStyle

        // Set default padding only if not set already
        if (!paddingDirty && layoutStyle == ShapeListAdapter.LayoutStyle.CARDS) {
            applyPaddingFromDimens()
        }
    }

    fun setPaddingTop(paddingTop: Int) {
        this.paddingTop = paddingTop
        paddingDirty = true
    }

    fun setPaddingBottom(paddingBottom: Int) {
        this.paddingBottom = paddingBottom
        paddingDirty = true
    }

    fun setScrollbarOnLeft(scrollbarOnLeft: Boolean) {
        this.scrollbarOnLeft = scrollbarOnLeft
    }

    fun setHideKeyboardOnTouch(hide: Boolean) {
        this.hideKeyboardOnTouch = hide
    }

    fun useDefaultBackground() {
        background = ListBackgrounds.getDefault()
    }

    fun useAltBackground() {
        background = ListBackgrounds.getAlternative()
    }

    fun clearBackground() {
        background = null
    }

    /**
     * Marks padding as set, so a later setLayoutStyle(CARDS) does not apply it again; top and
     * bottom both get the half component padding.
     */
    fun applyPaddingFromDimens() {
        setPaddingTop(ResourceUtils.getDimensionPx(R.dimen.component_padding_half))
        setPaddingBottom(ResourceUtils.getDimensionPx(R.dimen.component_padding_half))
    }

    fun createAdapter(dataSet: List<ListItem>): ShapeListAdapter {
        return createAdapter(dataSet, multiline = false)
    }

    fun createAdapter(dataSet: List<ListItem>, displayMode: Int, multiline: Boolean, minHeight: Int): ShapeListAdapter {
        return createAdapter(dataSet, displayMode, multiline, minHeight, false)
    }

    fun createAdapter(dataSet: List<ListItem>, displayMode: Int): ShapeListAdapter {
        return createAdapter(dataSet, displayMode, multiline = false)
    }

    /**
     * Builds the row setup: multiline is always applied, the minimum height only when above 0 (the
     * default -1 leaves it alone), and the condensed text style only when condensed. For example
     * (list, 2, true, 48) gives display mode 2 and multiline rows at least 48 high.
     */
    fun createAdapter(dataSet: List<ListItem>, displayMode: Int = 1, multiline: Boolean = false, minHeight: Int = -1, condensed: Boolean = false): ShapeListAdapter {
        return createAdapter(
            dataSet, displayMode
        ) { e ->
            e.setMultiline(multiline)
            if (minHeight > 0) {
                e.setMinimumHeight(
                    minHeight
                )
            }
            if (condensed) {
                e.setTextPrimStyle(R.style.TextAppearance_MyTheme_Body1_Condensed)
            }
        }
    }

    fun createAdapter(dataSet: List<ListItem>, displayMode: Int, multiline: Boolean): ShapeListAdapter {
        return createAdapter(dataSet, displayMode, multiline, -1, false)
    }

    /**
     * Keeps the new adapter in adapter so the next configure wires the decorator, selection
     * handler, click listeners and layout style into it, and calls setNotifyOnChange(false) on it
     * before returning. An adapter created after a view was configured is not attached to it until
     * configure runs again.
     */
    fun createAdapter(
        dataSet: List<ListItem>,
        displayMode: Int = 1,
        itemSetup: ((ListItemView) -> Unit)? = null
    ): ShapeListAdapter {
        return ShapefileAdapter(
            data = dataSet,
            displayMode = displayMode,
            itemSetup = itemSetup,
            context = context
        ).also {
            adapter = it
            it.setNotifyOnChange(false)
        }
    }

    class ShapefileAdapter(
        data: List<ListItem>, private val displayMode: Int,
        private val itemSetup: ((ListItemView) -> Unit)?,
        context: Context

    ) : ShapeListAdapter(context, data) {

        /**
         * Display mode is set first and itemSetup runs last, so itemSetup sees the display mode
         * already applied.
         */
        override fun setupItemView(itemView: ListItemView) {
            itemView.setDisplayMode(displayMode)
            itemSetup?.let { it(itemView) }
        }
    }

    var adapter: ShapeListAdapter? = null

    private var itemDecorator: ShapeListAdapter.ItemDecorator? = null

    private var selectionHandler: ShapeListAdapter.SelectionHandler? = null

    private var onItemClickListener: ShapeListAdapter.ItemClickListener? = null

    private var onItemLongClickListener: ShapeListAdapter.ItemLongClickListener?= null

    val context: Context

    private var layoutStyle = ShapeListAdapter.LayoutStyle.STANDARD

    /** Click on the row at [position] of a list of [ItemAdapter] rows. */
    fun interface OnItemClickListener {
        fun onItemClick(adapter: ItemAdapter, holder: ItemAdapter.ItemViewHolder, position: Int)
    }

    /** Long click on the row at [position] of a list of [ItemAdapter] rows; true when it was consumed. */
    fun interface OnItemLongClickListener {
        fun onItemLongClick(adapter: ItemAdapter, holder: ItemAdapter.ItemViewHolder, position: Int): Boolean
    }

    /**
     * The fields from here on are used only by build, apart from the ShapeListAdapter listeners
     * above.
     */
    private var itemAdapter: ItemAdapter? = null
    private var fastScroller = false
    private var dragAndDrop = false
    private var itemClickListener: OnItemClickListener? = null
    private var itemLongClickListener: OnItemLongClickListener? = null

    fun setAdapter(adapter: ItemAdapter) {
        itemAdapter = adapter
    }

    /** The list shows its scroll bar. */
    fun enableFastScroller() {
        fastScroller = true
    }

    /** Rows can be moved by a long press and drag. */
    fun enableDragAndDrop() {
        dragAndDrop = true
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        itemClickListener = listener
    }

    fun setOnItemLongClickListener(listener: OnItemLongClickListener?) {
        itemLongClickListener = listener
    }

    /** Sets the list up in the list view [listId] of [root] with the [ItemAdapter] rows; returns that view. */
    fun build(root: View, listId: Int): RecyclerView {
        // findRecyclerView has already run configure, so padding, decorations, layout manager and
        // any ShapeListAdapter are in place before the steps below.
        val rv = findRecyclerView(root, listId)
        // The scroll bar is shown only after enableFastScroller; this is set even when no
        // ItemAdapter was given.
        rv.isVerticalScrollBarEnabled = fastScroller
        // Without setAdapter the list is returned with only the configure settings.
        val a = itemAdapter ?: return rv
        // Null when the row is not laid out or its holder is of another type; then a click is
        // dropped and a long click reports false.
        fun holderAt(position: Int) =
            rv.findViewHolderForAdapterPosition(position) as? ItemAdapter.ItemViewHolder
        a.setOnItemClickListener(object : ItemAdapter.OnItemClickListener {
            override fun onItemClick(adapter: ItemAdapter, item: ListItem, position: Int) {
                val holder = holderAt(position) ?: return
                itemClickListener?.onItemClick(adapter, holder, position)
            }
        })
        a.setOnItemLongClickListener(object : ItemAdapter.OnItemLongClickListener {
            override fun onItemLongClick(adapter: ItemAdapter, item: ListItem, position: Int): Boolean {
                val holder = holderAt(position) ?: return false
                return itemLongClickListener?.onItemLongClick(adapter, holder, position) ?: false
            }
        })
        // Replaces any ShapeListAdapter that configure set.
        rv.adapter = a
        if (dragAndDrop) {
            // Rows can be dragged only up and down.
            ItemTouchHelper(ItemMoveCallback(a, null, ItemTouchHelper.UP or ItemTouchHelper.DOWN, true))
                .attachToRecyclerView(rv)
        }
        return rv
    }

    fun inflateRecyclerView(): RecyclerView {
        return (View.inflate(context, R.layout.view_recycler_view, null) as RecyclerView)
                .also { configure(it) }
    }

    /**
     * Both shadows show by default; a false flag hides that shadow view when the layout has it.
     */
    fun inflateWithShadows(showDownShadow:Boolean = true, showUpShadow:Boolean = true): Pair<View, RecyclerView> {
        val view = View.inflate(context, R.layout.view_recycler_view_shadow, null)

        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
            .also { configure(it) }

        if (!showDownShadow) {
            view.findViewById<View>(R.id.view_shadow_down)?.hide()
        }
        if (!showUpShadow) {
            view.findViewById<View>(R.id.view_shadow_up)?.hide()
        }

        return Pair(view, recyclerView)
    }

    fun findRecyclerView(view : View, rids: Int): RecyclerView {
        val recyclerView = view
                .findViewById<RecyclerView>(rids) ?: throw InvalidParameterException("Unable to obtain ListView from view: $view")

        configure(recyclerView)

        return recyclerView
    }

    /**
     * Provides the configuration to an existing RecyclerView.
     */
    fun applyTo(recyclerView: RecyclerView): RecyclerView {
        configure(recyclerView)
        return recyclerView
    }

    private fun configure(recyclerView: RecyclerView) {
        // Remove old decorations
        while (recyclerView.itemDecorationCount > 0) {
            recyclerView.removeItemDecorationAt(0)
        }

        background?.let {
            // Optional background divider
            if (it != EMPTY_DRAWABLE) {
                recyclerView.addItemDecoration(DividerDecoration(1, it))
            }
        }

        recyclerView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
        // Rows can scroll into the padding area instead of being cut off at it.
        recyclerView.setClipToPadding(false)

        if (scrollbarOnLeft) {
            recyclerView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT)
        } else {
            recyclerView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_DEFAULT)
        }

        // Set only when true; otherwise a touch listener already on the view stays as it is.
        if (hideKeyboardOnTouch) {
            recyclerView.setOnTouchListener { v, event ->  hideKeyboard(recyclerView, v, event) }
        }
        // Listeners and style are pushed in each time configure runs, so later setter changes
        // reach the adapter only on the next inflate, find or applyTo.
        adapter?.let {
            it.setItemDecorator(itemDecorator)
            it.setSelectionHandler(selectionHandler)
            it.setOnItemClickListener(onItemClickListener)
            it.setOnItemLongClickListener(onItemLongClickListener)
            it.setLayoutStyle(layoutStyle)
            recyclerView.setAdapter(it)
        }

        if (fabSpacing) {
            recyclerView.addItemDecoration(
                FabSpacingDecoration(ResourceUtils.getDimensionPx(R.dimen.floating_action_button_layout_size))
            )
        }

        // A new vertical LinearLayoutManager is set on every call, replacing whatever the view
        // had.
        val layoutManager = LinearLayoutManager(context)
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL)
        recyclerView.setLayoutManager(layoutManager)
    }
}
