/*
 * Shows the map items found by a selection query as a sortable list and lets the user pick one of
 * them. setData must run before the dialog is created, because it fills the shared items list that
 * createDialog2 hands to the menu builder. Picking an item passes the stored selection holder and
 * the item to the handler. It then removes every other listed item from MapSelection and dismisses
 * the dialog, while cancelling removes all listed items. The chosen sort mode is saved under
 * sortKey and applied again each time the dialog is built.
 */
package com.dradenia.locus.maps.gui

import common.CustomDialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.android.library.core.gui.DialogFragmentEx
import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx
import com.dradenia.locus.core.R
import o.AppSettings
import app.DialogBuilder
import app.ListUtils
import o.FeatureQuery
import o.Geometry2
import app.MapSelection
import o.MenuAdapter
import o.MenuListBuilder
import app.SortConfig
import o.SpinnerItem
import o.StringUtils

import o.TrackRecord as Track
import o.ProfileRecord as Waypoint
import app.finish
import app.setListItems
import app.setSorter
import app.toSpinnerItem
import o.Element as GeoData

/**
 * Dialog that lists selected map items and lets the user pick one of them.
 */
class MapItemsSelectedDialog : DialogFragmentEx() {


    // CONSTANTS

    // sort choices
    private val SORT_SMART = 100L
    /**
     * These ids mark the sort popup entries and are also the values saved under sortKey.
     */
    private val SORT_DISTANCE = 101L
    private val SORT_LAST_UPDATE = 102L


    /**
     * Handler definition for item selection.
     */
    interface SelectionHandler {
        /**
         * Item clicks in this dialog always pass the clicked item's data, cast to GeoData.
         */
        fun onItemSelected(p: Geometry2.Holder, item: GeoData?)
    }


    // RECYCLER VIEW
    private lateinit var recyclerView: RecyclerView

    // OTHER VARIABLES

    // selection
    private var selection = Geometry2.Holder()
    /**
     * This preference key holds the last sort id; reads fall back to SORT_SMART when it is absent.
     */
    private val sortKey = "KEY_L_MAP_SCREEN_LAST_ITEMS_LIST_SORT"

    // final items data
    private val items = mutableListOf<SpinnerItem>()

    private var handler: SelectionHandler? = null


    /**
     * Fill information about new selection.
     * @param p selection instrument
     * @param data final list of elements
     */
    fun setData(p: Geometry2.Holder, data: List<FeatureQuery.Item>, handler: SelectionHandler) {
        this.selection = p
        this.handler = handler

        // Clearing first means a repeated call replaces the list instead of adding to it.
        items.clear()
        // Each query entry becomes a spinner item with its size shown. The entry's name overrides
        // the title only when StringUtils.isValid accepts it, and its description is set only when
        // it has text.
        data.forEach { entry ->
            // get representation item
            val item = entry.entry.toSpinnerItem(
                    showSize = true)

            // name and description
            entry.name.takeIf { StringUtils.isValid(it) }?.let { item.title = it }
            entry.description.takeIf { StringUtils.hasText(it) }?.let { item.setDescription(it) }

            // add
            items.add(item)
        }
    }

    override fun createDialog2(savedInstanceState: Bundle?): Dialog {
        val ctx = requireActivity()
        val views = MenuListBuilder(ctx) {
            setListItems(items, showDetails = true).run {
                setSorter(SortConfig.defaultSort())
            }
            setItemClickListener(object : MenuAdapter.ItemClickListener {
                override fun onItemClick(adapter: MenuAdapter, item: SpinnerItem, index: Int) {
                    // get packed point
                    val geoData = item.data as GeoData

                    // call handler
                    if (handler != null) {
                        // The handler runs before clearOtherSelections, so it still sees the full
                        // map selection.
                        handler!!.onItemSelected(selection, geoData)
                    }

                    // remove selection
                    clearOtherSelections(geoData)

                    // finally dismiss dialog
                    dismiss()
                }
            })
            prepare()
            finish()
        }.build(true, false)
        // recyclerView must be assigned here, before applySortMode runs below, because that method
        // reads the lateinit field.
        recyclerView = views.second

        return CustomDialog.Builder(ctx, true).run {
            setTitle(R.string.select_item, R.drawable.ic_visibility)
            setView(views.first, true)
            addIconButton(R.drawable.ic_sort, object : CustomDialog.OnButtonClick {
                override fun onClick(source: CustomDialog?, v: View?, which: Int): Boolean {
                    // init dialog
                    val context = ctx
                    // The popup pre-checks the saved mode, or SORT_SMART if none is saved. Picking
                    // an entry re-sorts the list and saves that entry's id.
                    val dialog = PopupMenuEx(context, v!!)

                    // add items
                    dialog.addItem(SORT_SMART, R.string.smart_choice, R.drawable.ic_symbol_az)
                    dialog.addItem(SORT_DISTANCE, R.string.sort_by_distance, R.drawable.ic_symbol_distance)
                    dialog.addItem(SORT_LAST_UPDATE, R.string.sort_by_last_update, R.drawable.ic_symbol_time)

                    // init current state
                    dialog.checkItem((AppSettings.preferences().get(sortKey, SORT_SMART) as Number).toLong())

                    // set listener
                    dialog.setFilter { item ->
                        applySortMode(item.id)
                        true
                    }

                    // show dialog
                    dialog.show()

                    return false
                }
            })
            // Sorting at creation makes the list open in the order chosen last time.
            applySortMode((AppSettings.preferences().get(sortKey, SORT_SMART) as Number).toLong())
            create()
        }
    }

    /**
     * Sorts items in place, saves the mode and redraws the whole list. An id that matches no
     * branch leaves the order unchanged but is still saved.
     */
    private fun applySortMode(sortMode: Long) {
        when (sortMode) {
            SORT_SMART -> {
                // higher weight first, then by title
                items.sortWith({ first, second ->
                    val w1 = sortWeight(first.data)
                    val w2 = sortWeight(second.data)
                    when {
                        // Higher weights come first. For example, a Track (10) against a Waypoint
                        // of an unlisted kind (5) gives -1, so the track goes first. Equal weights
                        // fall back to a string comparison of the titles.
                        w1 > w2 -> -1
                        w1 < w2 -> 1
                        else -> first.title.toString().compareTo(second.title.toString())
                    }
                })
            }
            SORT_DISTANCE -> {
                ListUtils.sortItems(items, SortConfig.defaultSort())
            }
            SORT_LAST_UPDATE -> {
                ListUtils.reset(items)
            }
        }
        AppSettings.preferences().put(sortKey, sortMode)
        recyclerView.adapter?.notifyDataSetChanged()
    }

    /**
     * Returns the rank used by SORT_SMART. A Track gets 10. A Waypoint's rank depends on its kind:
     * 52 gives 1 or 3 depending on isTrackWaypoint, 57 gives 2, 61 gives 8 and any other kind
     * gives 5. Any other data gets 0.
     */
    private fun sortWeight(data: Any?): Int {
        when (data) {
            is Track -> {
                return 10
            }
            is Waypoint -> {
                when (data.kind.toInt()) {
                    52 -> {
                        return if (data.isTrackWaypoint()) 1 else 3
                    }
                    57 -> {
                        return 2
                    }
                    61 -> {
                        return 8
                    }
                    else -> {
                        return 5
                    }
                }
            }
            else -> {
                return 0
            }
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Passing null matches no item, so cancelling removes every listed item from the map
        // selection.
        clearOtherSelections(null)
    }

    /**
     * Removes each listed item except the one that is the same object as selected from
     * MapSelection.mapItems, then refreshes the selection once after the loop.
     */
    private fun clearOtherSelections(selected: GeoData?) {
        items.forEach { item ->
            val geoData = item.data as GeoData
            if (item.data !== selected) {
                MapSelection.instance.mapItems.remove(geoData)
            }
        }
        MapSelection.instance.refresh()
    }
}
