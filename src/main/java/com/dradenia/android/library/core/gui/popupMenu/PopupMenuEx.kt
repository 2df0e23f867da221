package com.dradenia.android.library.core.gui.popupMenu

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.dradenia.android.library.core.R
import com.dradenia.android.library.core.gui.bottomSheet.BottomSheetDialogFragmentEx
import o.BottomSheetController
import o.BottomSheetDialogEx
import o.FabHelper
import o.MapThemeListView
import o.MenuAdapter
import o.MenuListBuilder
import o.PopupWindowEx
import o.ResourceUtils
import o.SpinnerItem
import java.util.Hashtable

/**
 * Popup menu for any view control. Actually it's a helper class for [PopupWindowEx] which
 * allows to quite simply create menu with different options.
 *
 * Menu can be presented as standard popup of whole bottom sheet.
 *
 * Main constructor of class ([PopupMenuEx]) take next attributes:
 * @param context Valid context instance
 * @param anchor Reference control for popup window
 * @param offsetX Optional horizontal offset from anchor
 * @param offsetY Optional vertical offset from anchor
 */
class PopupMenuEx @JvmOverloads constructor(

    /**
     * Context for control.
     */
    val context: Context,

    /**
     * Anchor for popup window
     */
    anchor: View,

    /**
     * Optional X offset for displayed popup window
     */
    private var offsetX: Int = 0,

    /**
     * Optional Y offset for displayed popup window
     */
    private var offsetY: Int = 0) {

    // CLASS INSTANCES

    constructor(ctx: Context, offsetX: Int, offsetY: Int) : this(ctx, View(ctx), offsetX, offsetY)

    /**
     * Popup window used as base container for this list.
     */
    private val popup: PopupWindowEx by lazy {
        // The popup is created on first use, so the anchor is only attached then; the
        // three-argument constructor passes a new View that is in no layout.
        PopupWindowEx(context).apply {
            setAnchor(anchor)
        }
    }

    /**
     * List of all available items.
     */
    private val items: ArrayList<SpinnerItem> = ArrayList()

    /**
     * List of all menu actions to be executed.
     */
    private val actions = Hashtable<Long, (SpinnerItem) -> Boolean>()

    /**
     * Optional filter to be called on click of items without own registered action.
     * The filter can further choose what is real action to be executed and so.
     */
    var filter: ((SpinnerItem) -> Boolean)? = null

    /** Sets [action] as the [filter] of the items without their own action. */
    @JvmName("setFilterAction")
    fun setFilter(action: (SpinnerItem) -> Boolean) {
        filter = action
    }

    /** Sets [action] for the items without their own action (the [filter]). */
    fun addAction(action: (SpinnerItem) -> Boolean) {
        filter = action
    }

    /** Same as [addAction]. */
    fun setOnItemClickListener(action: (SpinnerItem) -> Boolean) = addAction(action)

    /**
     * Return number of all available items within this menu.
     *
     * @return number of items
     */
    val itemCount: Int
        get() = items.size

    /**
     * This will reset current [offsetX], set [offsetY] to half of component padding
     * and will show menu again with updated values, reusing previous instance.
     */
    fun resetAndShow() {
        // With reuse, a zero X offset is not pushed to the popup by show, so it is set here to
        // clear an earlier X offset on the reused window.
        offsetX = 0
        popup.setOffsetX(offsetX)
        offsetY = ResourceUtils.dimenPx(R.dimen.component_padding_half)
        show(true)
    }

    /**
     * Show built popup menu.
     * @param reuse Set [true] if previous instance of menu should be reused. See [PopupWindowEx.show] for
     * more details.
     */
    @JvmOverloads
    fun show(reuse: Boolean = false) {
        // build adapter for menu
        val adapter = object : MenuAdapter(context, items) {
            // The mode is worked out over all items on every bind, so one item with a subtitle
            // switches every row to the two-line mode.
            override fun onBindView(view: MapThemeListView) {
                // set display mode (1 when any item has subtitle, 0 otherwise)
                view.setDisplayMode(
                        if (items.any { it.subtitle != null }) {
                            1
                        } else {
                            0
                        })

                // set height of view (two-line when any item has subtitle)
                FabHelper.setHeight(view, ResourceUtils.dimenPx(
                        if (items.any { it.subtitle != null }) {
                            R.dimen.component_lists_two_line_height_slim
                        } else {
                            R.dimen.component_lists_single_line_height
                        }))
            }
        }

        // a click on a checkable row switches its check before the item's action reads it
        adapter.setOnItemCheckedListener(MenuAdapter.OnItemCheckedListener { _, _, _ -> })

        // show menu
        popup.setAdapter(adapter,
                buildItemListener {
                    dismiss()
                })
        // A zero offset skips the call, so the popup keeps whatever offset it already holds rather
        // than being set to zero.
        if (offsetX != 0) {
            popup.setOffsetX(offsetX)
        }
        if (offsetY != 0) {
            popup.setOffsetY(offsetY)
        }
        popup.show(reuse = reuse)
    }

    /**
     * Build default listener for menu items. Non-default part is only what menu should do
     * if some control item is clicked.
     */
    private fun buildItemListener(
            dismissMenu: () -> Unit): MenuAdapter.ItemClickListener {
        // create and return listener
        return object : MenuAdapter.ItemClickListener {
            override fun onItemClick(adapter: MenuAdapter, item: SpinnerItem, position: Int) {
                // Items with a registered action never reach the filter, even when that action
                // returns false.
                val fnAction = actions[item.id]
                if (fnAction != null) {
                    // call special action for this item
                    if (fnAction(item)) {
                        // The menu stays open unless the action returns true, which lets an item
                        // update itself, such as toggling a check, without closing.
                        dismissMenu()
                    }
                } else {
                    // call parent filter
                    if (filter?.invoke(item) == true) {
                        // A missing filter or one returning false keeps the menu open.
                        dismissMenu()
                    }
                }
            }
        }
    }

    /**
     * Quickly hide menu.
     */
    fun dismiss() {
        popup.dismiss()
    }

    /**
     * Add title to the menu
     * @param titleRes resource ID of title
     * @param index optional position of added title. If argument is lower
     * than 0, value is not used.
     */
    @JvmOverloads
    fun addTitleResource(titleRes: Int, index: Int = -1) {
        addTitle(ResourceUtils.getS(titleRes), index)
    }

    /**
     * Add title to the menu
     * @param title title value
     * @param index optional position of added title. If argument is lower
     * than 0, value is not used.
     */
    @JvmOverloads
    fun addTitle(title: CharSequence, index: Int = -1) {
        val item = SpinnerItem.fromTitle(title)
        if (index >= 0) {
            // The index must lie within 0..itemCount, or ArrayList throws
            // IndexOutOfBoundsException.
            items.add(index, item)
        } else {
            items.add(item)
        }
    }

    /**
     * Add menu item.
     *
     * @param id unique value to identify this item
     * @param title title of item
     * @param subtitle optional subtitle of item
     * @param callback simple lambda to be performed on item click
     */
    @JvmOverloads
    fun addItem(
            id: Long,
            title: Any,
            subtitle: Any? = null,
            callback: ((SpinnerItem) -> Boolean)? = null): SpinnerItem {
        val item = SpinnerItem(id) {
            // set title of item
            setTitle(title)

            // set subtitle
            if (subtitle != null) {
                setSubtitle(subtitle)
            }

            // optionally register action
            if (callback != null) {
                // Actions are keyed by id, so a second item with the same id replaces the earlier
                // callback, and a null callback leaves any earlier one in place.
                actions[id] = callback
            }
        }

        // add item to array
        items.add(item)

        return item
    }

    /**
     * Add checkable menu item.
     *
     * @param id unique value to identify this item
     * @param title title of item
     * @param subtitle optional subtitle of item
     * @param checked initial checked state of item
     * @param callback simple lambda to be performed on item click
     */
    @JvmOverloads
    fun addCheckItem(
            id: Long,
            title: Any,
            subtitle: Any? = null,
            checked: Boolean,
            callback: ((SpinnerItem) -> Boolean)? = null): SpinnerItem {
        return addItem(id, title, subtitle, callback).apply {
            // These are set after addItem, so the item is already in the list when it becomes
            // checkable.
            isCheckable = true
            this.isChecked = checked
        }
    }

    /**
     * Set specific item checked
     * @param id ID of item to be checked
     */
    fun checkItem(id: Long) {
        // Only the first item with this id is changed, other items keep their state, and an
        // unknown id does nothing.
        items.firstOrNull { it.id == id }?.apply {
            isChecked = true
        }
    }

    /**
     * Special class for displaying menu in [BottomSheetDialogFragmentEx].
     */
    internal class PopupMenuBottomSheet : BottomSheetDialogFragmentEx() {

        /**
         * Instance of target menu which should be processed.
         */
        var menu: PopupMenuEx? = null

        /**
         * Create content of bottom sheet.
         */
        override fun createContentView(inflater: LayoutInflater, savedInstanceState: Bundle?): View {
            // check for null data
            if (menu == null) {
                dismissAllowingStateLoss()
                return View(inflater.context)
            }

            // get view
            val v = inflater.inflate(R.layout.popup_menu_bottom_sheet, null)

            // set background of header
            v.findViewById<MapThemeListView>(R.id.liv_title).apply {
                FabHelper.setBackground(this)
            }

            // build menu
            MenuListBuilder(requireContext()) {
                // This reads the menu's item list at creation time, so items added later are not
                // shown in this sheet.
                this.addItems(menu!!.items)
                // The shared listener runs the same actions and filter as the popup form, but a
                // true result closes this bottom sheet instead of the popup.
                this.setItemClickListener(menu!!.buildItemListener {
                    dismissAllowingStateLoss()
                })
            }.setRecyclerView(v.findViewById(R.id.recycler_view_items))

            // return view
            return v
        }

        /**
         * Dialog is created. Set horizontal padding of its content.
         */
        override fun onDialogCreated(dialog: BottomSheetDialogEx, bottomSheetController: BottomSheetController) {
            // The base setup runs first so that the content view exists before its padding is
            // changed.
            super.onDialogCreated(dialog, bottomSheetController)
            dialog.findViewById<View>(android.R.id.content)?.apply {
                // The same padding goes on both the start and end sides, which mirrors correctly
                // for right-to-left layouts.
                FabHelper.setPaddingStart(this, ResourceUtils.dimenPx(R.dimen.component_padding))
                FabHelper.setPaddingEnd(this, ResourceUtils.dimenPx(R.dimen.component_padding))
            }
        }
    }

    /**
     * Add the item [id] with [title] and the icon [iconRes] (a drawable resource).
     */
    fun addItem(id: Long, title: Any, @androidx.annotation.DrawableRes iconRes: Int): SpinnerItem {
        val item = addItem(id, title)
        item.icon = iconRes
        return item
    }

    /** Add the checkable item [id] with [title] and the icon [iconRes], checked as [checked]. */
    fun addCheckItem(id: Long, title: Any, @androidx.annotation.DrawableRes iconRes: Int, checked: Boolean): SpinnerItem =
        addCheckItem(id, title, null, checked).also { it.icon = iconRes }

    /** Same as [setFilter]: [action] runs on a click of an item. */
    fun setOnItemSelected(action: (SpinnerItem) -> Boolean) = setFilter(action)

    /** Add the item [id] with [title], the icon [iconRes] and the action [callback] run on its click. */
    fun add(id: Long, title: Any, @androidx.annotation.DrawableRes iconRes: Int, callback: (SpinnerItem) -> Boolean): SpinnerItem =
        addItem(id, title, null, callback).also { it.icon = iconRes }
}
