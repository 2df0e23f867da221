package ui
import o.ResourceUtils

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.android.library.core.R
import o.aAt
import java.util.Hashtable

/**
 * Create new popup menu based on provided parameters. Default
 * origin view is provided context view.
 */
class PopupMenuEx @JvmOverloads constructor(val context: Context,
                view: View,
                private var offsetX: Int = 0,
                private var offsetY: Int = 0) {

    // optional handler for items that have no own handler
    var filter: ((MenuEntry) -> Boolean)? = null

    // popup menu presenter
    private val presenter: PopupMenuPresenter by lazy {
        // Created on first use, so calling dismiss() before any show() also builds the presenter.
        PopupMenuPresenter(context).apply {
            setView(view)
        }
    }

    // list of all items
    private val items = ArrayList<MenuEntry>()
    /**
     * Selection handlers keyed by entry ID; an entry without one falls back to the filter. Adding
     * another entry with the same ID replaces the earlier handler.
     */
    private val handlers = Hashtable<Long, (MenuEntry) -> Boolean>()

    /**
     * Constructor with origin view created from context.
     * @param ctx internal context
     * @param offsetX offset X from view
     * @param offsetY offset Y from view
     */
    constructor(ctx : Context,
                offsetX: Int,
                offsetY: Int)
            : this(ctx, View(ctx), offsetX, offsetY)

    /**
     * Dismiss popup menu if it's shown.
     */
    fun dismiss() {
        presenter.dismiss()
    }

    /**
     * Show current popup as bottom sheet dialog.
     */
    fun showDialog() {
        val dialog = PopupMenuDialog().apply {
            popupMenu = this@PopupMenuEx
        }
        // Throws if no fragment manager is available at this moment.
        val fm = AppContext.fragmentManager()!!
        DialogHelper.show(dialog, fm, "DIALOG_TAG_POPUP_MENU")
    }

    /**
     * Retrieve current size of items.
     */
    fun itemCount() = items.size

    /**
     * Add item by resource ID to list.
     * @param resId resource ID of string
     * @param position optional position where to add item
     */
    @JvmOverloads
    fun addItem(@StringRes resId: Int, position: Int = -1) {
        addItem(ResourceUtils.getString(resId), position)
    }

    /**
     * Add item by text to list.
     * @param text required text
     * @param position optional position where to add item
     */
    @JvmOverloads
    fun addItem(text: CharSequence, position: Int = -1) {
        val item = MenuEntry.create(text)
        // A negative position appends; a position above itemCount() throws
        // IndexOutOfBoundsException.
        if (position >= 0) {
            items.add(position, item)
        } else {
            items.add(item)
        }
    }

    /**
     * Create new popup menu item with clean title that
     * don't need special icons, additional texts, links or similar.
     * @param id mandatory item ID
     * @param title mandatory text
     * @param payload optional payload
     * @param handler selection handler
     */
    fun newEntry(
        id: Long = DisplayMetrics2.nextId(),
        title: Any,
        payload: Any? = null,
        handler: ((MenuEntry) -> Boolean)? = null
    ): MenuEntry {
        val out = MenuEntry(id) { entry ->
            entry.title = title
            if (payload != null) {
                entry.payload = payload
            }
            if (handler != null) {
                handlers[id] = handler
            }
        }
        // New entries are always appended; only addItem can insert at a chosen position.
        items.add(out)
        return out
    }

    /**
     * Create new popup menu item with clean title that
     * don't need special icons, additional texts, links or similar.
     * @param id mandatory item ID
     * @param title mandatory text
     * @param payload optional payload
     */
    fun newEntry(id: Long,
                 title: Any,
                 payload: Any?) = newEntry(id, title, payload, null)

    /**
     * Create new popup menu item with clean title that
     * don't need special icons, additional texts, links or similar.
     * @param id mandatory item ID
     * @param title mandatory text
     */
    fun newEntry(id: Long,
                 title: Any) = newEntry(id, title, null, null)

    /**
     * Same as [newEntry] but marks entry as visible and uses selected
     * argument. If [selected] is set to true, entry is highlighted to show
     * current selected state.
     * @param id mandatory item ID
     * @param title mandatory text
     * @param payload optional payload
     * @param selected if entry is selected
     * @param handler selection handler
     */
    fun addEntry(
        id: Long = DisplayMetrics2.nextId(),
        title: Any,
        payload: Any? = null,
        selected: Boolean,
        handler: ((MenuEntry) -> Boolean)? = null
    ): MenuEntry {
        val entry = newEntry(id, title, payload, handler).apply {
            isVisible = true
            isSelected = selected
        }
        return entry
    }

    /**
     * Same as [newEntry] but marks entry as visible and uses selected
     * argument. If [selected] is set to true, entry is highlighted to show
     * current selected state.
     * @param id mandatory item ID
     * @param title mandatory text
     * @param payload optional payload
     * @param selected if entry is selected
     */
    fun addEntry(
        id: Long,
        title: Any,
        payload: Any?,
        selected: Boolean
    ) = addEntry(id, title, payload, selected, null)

    /**
     * Mark item with certain ID as selected.
     */
    fun select(id: Long) {
        // Only the first entry with this ID is marked, other entries keep their selected state,
        // and an unknown ID does nothing.
        val item = items.firstOrNull { it.id == id }
        if (item != null) {
            item.isSelected = true
        }
    }

    /**
     * Method to show popup menu with default settings made for dialogs.
     */
    fun showDefault() {
        // These offsets replace the stored ones, so any later show() call uses them too.
        offsetX = 0
        offsetY = ResourceUtils.dimenPx(R.dimen.component_padding_half)
        show(true)
    }

    /**
     * Show this popup menu window.
     */
    @JvmOverloads
    fun show(animated: Boolean = false) {
        // prepare adapter
        val adapter = ItemAdapter(context, items)

        // assign adapter and listener
        presenter.setAdapter(adapter, itemClickListener { dismiss() })

        // set requested properties and show menu
        if (offsetX != 0) {
            // Zero offsets are skipped instead of being passed on to the presenter.
            presenter.setOffsetX(offsetX)
        }
        if (offsetY != 0) {
            presenter.setOffsetY(offsetY)
        }
        presenter.show(animated = animated)
    }

    /**
     * A handler returning true closes the menu through onSelect, and false keeps it open. The
     * filter is asked only for entries with no own handler. An entry with neither leaves the menu
     * open.
     */
    private fun itemClickListener(onSelect: () -> Unit): MenuAdapter.OnItemClickListener {
        return object : MenuAdapter.OnItemClickListener {
            override fun onItemClick(adapter: MenuAdapter, entry: MenuEntry, position: Int) {
                val handler = handlers[entry.id]
                if (handler != null) {
                    if (handler.invoke(entry)) {
                        onSelect()
                    }
                } else {
                    if (filter?.invoke(entry) == true) {
                        onSelect()
                    }
                }
            }
        }
    }

    /**
     * Adapter used for list items.
     */
    inner class ItemAdapter(ctx: Context, list: ArrayList<MenuEntry>)
        : MenuAdapter(ctx, list) {

        /**
         * Bind provided view with right item.
         * @param view provided view
         */
        override fun bindItem(view: ListItemView) {
            // explore if this object has sub-title included in it's
            // list (then we use two-line option)
            val hasSubtitle = items.firstOrNull {
                // Scans the whole item list, not only the bound row, so one subtitle anywhere
                // switches every row to display mode 1.
                it.subtitle != null
            } != null

            // update display mode
            view.setDisplayMode(if (hasSubtitle) { 1 } else { 0 })
            // Height is the two-line value in display mode 1, else the single-line value.
            view.setHeight(ResourceUtils.dimenPx(if (hasSubtitle)
                    R.dimen.component_lists_two_line_height_slim else
                    R.dimen.component_lists_single_line_height))
        }
    }

    /**
     * We should create bottom sheet dialog to hold current dialog and simulate
     * popup menu behavior.
     */
    class PopupMenuDialog : BaseBottomSheetFragment() {

        var popupMenu: PopupMenuEx? = null

        override fun onCreateView(inflater: LayoutInflater, savedInstanceState: Bundle?): View {
            // popupMenu is set only in code and is not restored with saved state, so a recreated
            // dialog has none. It closes itself and returns an empty view.
            if (popupMenu == null) {
                dismissAllowingStateLoss()
                return View(inflater.context)
            }

            // prepare main view
            var view = inflater.inflate(R.layout.popup_menu_bottom_sheet, null)

            // setup top title
            val liv = view.findViewById<ListItemView>(R.id.liv_title)
            liv.setStyleWeak()

            // create adapter
            val adapter = EntryAdapter(requireContext()) {
                it.setItems(popupMenu!!.items)
                // Selection closes with dismissAllowingStateLoss, so closing does not throw after
                // state was saved.
                it.setOnItemSelected(popupMenu!!.itemClickListener { dismissAllowingStateLoss() })
            }
            val rv = view.findViewById<RecyclerView>(R.id.recycler_view_items)
            adapter.attachTo(rv)

            return view
        }

        override fun setupDialog(dialog: aAt, bottomSheetStyle: DialogStyle) {
            super.setupDialog(dialog, bottomSheetStyle)

            // update content view padding
            val contentView = dialog.findViewById<View>(android.R.id.content)
            // Horizontal padding is applied only if the dialog has a content view.
            if (contentView != null) {
                val padStart = ResourceUtils.dimenPx(R.dimen.component_padding)
                val padEnd = ResourceUtils.dimenPx(R.dimen.component_padding)
                contentView.setPaddingRelative(start = padStart, end = padEnd)
            }
        }
    }
}
