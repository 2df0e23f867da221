/*
 * Lists the online maps with check marks bound to each map's visible flag. Clicking a row writes
 * its checked state to the map and resets the MapManagerActivity cache. A tools popup checks or
 * unchecks all rows at once. When the dialog stops and act is a MapManagerActivity, that
 * activity's maps are released.
 */
package com.dradenia.locus.maps.gui

import common.CustomDialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import com.dradenia.android.library.core.gui.DialogFragmentEx
import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx
import com.dradenia.locus.core.R
import com.dradenia.locus.features.mapManager.old.MapManagerActivity
import com.dradenia.locus.maps.sources.online.OnlineMap
import app.DialogBuilder
import app.FontResolver
import o.MenuAdapter
import o.MenuListBuilder
import o.SpinnerItem
import app.act

class OnlineMapsVisibilityDialog : DialogFragmentEx() {


    override fun createDialog2(savedInstanceState: Bundle?): Dialog {
        // get map items
        val list: MutableList<SpinnerItem> = FontResolver.loadItems(false)

        // set visibility status
        list.forEach { item ->
            val map = item.data as? OnlineMap
            // Only entries backed by an OnlineMap become checkable; other rows are left as loaded.
            if (map != null) {
                item.isCheckable = true
                item.isChecked = map.visible
            }
        }

        // init menu
        val views = MenuListBuilder(activity!!) {
            setItems(list)
            setItemClickListener(object : MenuAdapter.ItemClickListener {
                override fun onItemClick(adapter: MenuAdapter, item: SpinnerItem, index: Int) {
                    // The map's visibility is set to the row's checked state as it stands when the
                    // click listener runs.
                    setMapVisibility(item, item.isChecked)
                }
            })
            prepare()
        }.build()
        val v = views.first
        val recycler = views.second

        return CustomDialog.Builder(activity, true).run {
            setTitle(R.string.available_maps)
            setAction(R.drawable.ic_tools, object : DialogBuilder.OnClickListener {
                override fun onClick(source: DialogBuilder, v: View, which: Int): Boolean {
                    val dialog = PopupMenuEx(activity!!, v)

                    // add items
                    dialog.addItem(1, R.string.select_all, R.drawable.ic_select_all)
                    dialog.addItem(2, R.string.deselect_all, R.drawable.ic_deselect)

                    // set listener
                    dialog.setFilter { item ->
                        fun toggleAll(visible: Boolean) {
                            // Only rows whose state differs from the target are changed, and each
                            // changed row gets its own notifyItemChanged. For example, selecting
                            // all when two of five maps are unchecked updates and redraws just
                            // those two rows.
                            for (i in 0 until list.size) {
                                val item = list[i]
                                // skip items without a valid id
                                if (item.id == -9223372036854775807L) {
                                    continue
                                }
                                if (visible && !item.isChecked) {
                                    item.isChecked = true
                                    setMapVisibility(item, true)
                                    recycler.adapter?.notifyItemChanged(i)
                                } else if (!visible && item.isChecked) {
                                    item.isChecked = false
                                    setMapVisibility(item, false)
                                    recycler.adapter?.notifyItemChanged(i)
                                }
                            }
                        }
                        // The ids 1 and 2 match the two popup entries added above; any other id
                        // does nothing.
                        when (item.id) {
                            1L -> toggleAll(true)
                            2L -> toggleAll(false)
                        }
                        true
                    }
                    dialog.show()
                    return false
                }
            })
            setView(v)
            create()
        }
    }

    /**
     * The id check comes before the cast to OnlineMap, so rows with that id are returned from
     * unchanged. Each call that gets past the check resets the MapManagerActivity cache, so
     * toggling three maps resets it three times.
     */
    private fun setMapVisibility(item: SpinnerItem, visible: Boolean) {
        // skip items without a valid id
        if (item.id == -9223372036854775807L) {
            return
        }

        val currentMap = item.data as OnlineMap
        currentMap.visible = visible
        MapManagerActivity.resetCache()
    }

    override fun onStop() {
        super.onStop()
        if (act is MapManagerActivity) {
            (act as MapManagerActivity).releaseMaps()
        }
    }

}
