package com.dradenia.locus.gui.custom.dualScreen

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseExpandableListAdapter
import com.dradenia.android.library.core.R
import o.FragmentArgs
import o.ListItemView
import o.PoiItem

/**
 * Adapter of the left list of a dual screen: [PoiItem] groups with their [FragmentArgs] rows.
 * In dual-screen mode the row whose detail is shown on the right is marked as selected.
 */
class ItemAdapter(
    private val context: Context,
    private val items: List<PoiItem>,
    private val isDualScreen: Boolean
) : BaseExpandableListAdapter() {

    /** Action button of a row. */
    interface Options {
        fun onItemAction(view: View, item: FragmentArgs)
    }

    private var groupOptions: Options? = null
    private var childOptions: Options? = null

    // all group headers hidden
    private var hideGroups = false

    // ID of the row shown in the right panel
    private var selectedId: String? = null

    fun setGroupOptions(options: Options?) {
        groupOptions = options
    }

    fun setChildOptions(options: Options?) {
        childOptions = options
    }

    fun setHideGroups(hide: Boolean) {
        hideGroups = hide
        notifyDataSetChanged()
    }

    /** The row with [itemId] is the one shown in the right panel now. */
    fun refreshItem(itemId: String) {
        selectedId = itemId
        notifyDataSetChanged()
    }

    override fun getGroupCount(): Int = items.size

    override fun getChildrenCount(groupPosition: Int): Int = items[groupPosition].items.size

    override fun getGroup(groupPosition: Int): PoiItem = items[groupPosition]

    override fun getChild(groupPosition: Int, childPosition: Int): FragmentArgs =
        items[groupPosition].items[childPosition]

    override fun getGroupId(groupPosition: Int): Long = groupPosition.toLong()

    override fun getChildId(groupPosition: Int, childPosition: Int): Long = childPosition.toLong()

    override fun hasStableIds(): Boolean = false

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = true

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?,
                              parent: ViewGroup): View {
        val group = getGroup(groupPosition)
        if (hideGroups || group.groupState == PoiItem.GroupState.HIDDEN) {
            // a header of no height
            return View(context).apply {
                layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0)
            }
        }
        val view = convertView as? ListItemView ?: ListItemView(context)
        view.setTextPrim(group.name)
        view.setIcon(group.icon)
        return view
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean,
                              convertView: View?, parent: ViewGroup): View {
        val item = getChild(groupPosition, childPosition)
        val view = convertView as? ListItemView ?: ListItemView(context)
        view.setTextPrim(item.name)
        view.setTextSec(item.subtitle ?: "")
        view.setIcon(item.icon ?: item.iconRes.takeIf { it != 0 })
        view.isActivated = item.isSelected || isDualScreen && item.id == selectedId
        view.alpha = if (item.lockState == FragmentArgs.LockState.LOCKED) 0.5f else 1f
        val options = childOptions ?: groupOptions
        if (options != null && item.type == FragmentArgs.Type.MENU) {
            view.setMenuItem(R.drawable.ic_more_ver) { v -> options.onItemAction(v, item) }
        } else {
            view.setMenuItemNotCheckable()
        }
        // with a menu of its own, the row's icon runs the group action (a folder shown or hidden)
        val iconAction = groupOptions
        if (childOptions != null && iconAction != null) {
            view.setIconClickable { v -> iconAction.onItemAction(v, item) }
        }
        return view
    }
}
