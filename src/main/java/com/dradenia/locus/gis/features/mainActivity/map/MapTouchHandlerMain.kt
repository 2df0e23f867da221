package com.dradenia.locus.gis.features.mainActivity.map

import common.CustomDialog

import android.app.Dialog
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.android.library.core.gui.DialogFragmentEx
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.maps.gui.MapItemsSelectedDialog
import o.ActivityProvider
import o.AppContext
import o.AppSettings
import o.Layer
import app.LayerDb
import app.LayerItem
import app.LayerItemActions
import o.Location2
import o.MainActivity
import o.FeatureQuery
import o.Element
import o.Geometry2
import o.StoreItemsListener
import o.ProjectsManager
import o.MapScreenView
import app.MapTapHandler
import o.MenuAdapter
import o.MenuListBuilder
import o.SpinnerItem
import o.Track
import app.TrackActions
import o.ProfileRecord as Waypoint
import o.WaypointActions
import o.WaypointMapper
import o.show
import app.Logger4
import app.*


/**
 * Map touch handler implementation.
 */
class MapTouchHandlerMain(private val act: MainActivity) : StoreItemsListener {

    /**
     * Filter result of items in map data.
     */
    override fun onItemsLoaded(items: MutableList<FeatureQuery.Item>) {
        // remove layer items if the mode is enabled
        if (AppContext.settings.mode.isEnabled) {
            // Walks backwards so removeAt does not shift the indices still to be visited.
            for (i in items.indices.reversed()) {
                if (items[i].entry is LayerItem) {
                    items.removeAt(i)
                }
            }
        }
    }

    /**
     * Called in case of single tap action with given list of elements found in a tap location.
     */
    override fun onItemsSelected(p: Geometry2.Holder, data: MutableList<FeatureQuery.Item>) {
        // An empty hit list still goes through showResult. This happens before the activity
        // validity check, so it runs even for an invalid activity.
        if (data.size == 0) {
            MapTapHandler.afterSelection(p, data, object : MapItemsSelectedDialog.SelectionHandler {
                override fun onItemSelected(p: Geometry2.Holder, c: Element?) {
                    // notify activity handler if nothing was selected
                    if (c == null && AppSettings.getInstance().isEmptySelectionHandled) {
                        // onEmpty is called only when nothing was selected and the setting is on.
                        // showItem runs in both cases.
                        act.handler.onEmpty()
                    }

                    // show item action
                    MapTapHandler.doSelection(act.mapScreen, p, c)
                }
            })
            return
        }

        // check if activity is valid in any manner
        if (!act.isValid) {
            Logger4.d("onTapSingleSelected($p, $data), activity '$act' in invalid state")
            return
        }

        // This handler is shared by the single-item path and by the selection dialog.
        val handler = object : MapItemsSelectedDialog.SelectionHandler {
            override fun onItemSelected(p: Geometry2.Holder, c: Element?) {
                val msv = act.mapScreen
                val mapSelection = msv.map.selection

                // decide what to do
                if (c is LayerItem) {
                    LayerItemActions.showDetail(act, c)
                } else if (c is Waypoint) {
                    // Tapping a waypoint that is already in the map selection removes it instead
                    // of opening its detail.
                    if (mapSelection.contains(c)) {
                        mapSelection.remove(c)
                    } else {
                        WaypointActions.showWaypoint(AppContext.context, act, c)
                    }
                } else if (c is Track) {
                    TrackActions.showTrack(act, c)
                } else {
                    MapTapHandler.doSelection(act.mapScreen, p, c)
                }
            }
        }

        // check if only one element is found
        if (data.size == 1) {
            // A single hit skips the selection dialog and is handled at once.
            handler.onItemSelected(p, data[0].entry)
            return
        }

        // there is more than one item found in view
        val f = SelectedItemsDialog()
        // The data lives in plain fields, not in arguments, so a recreated dialog has no items or
        // handler.
        f.setData(p, data, handler)
        f.show(act, "DIALOG_TAG_SELECTED_ITEMS")
    }

    /**
     * Called in case of non-map 'tap at location' on map. Given location is location calculated
     * on map, based on point.
     */
    override fun onItemClick(p: Geometry2.Holder, loc: Location2, longClick: Boolean) {
        MapTapHandler.onMapTapLong(act.mapScreen, loc, longClick)
    }

    /**
     * If the setting is active, notify activity handler, otherwise standard behaviour.
     */
    override fun onMapTap(msv: MapScreenView, p: Geometry2.Holder, loc: Geometry2.Bounds) {
        // When the setting is on, plain map taps go only to the activity handler and the default
        // behaviour is skipped.
        if (AppSettings.getInstance().isMapTapHandled) {
            act.handler.onEmpty()
        } else {
            super.onMapTap(msv, p, loc)
        }
    }

    /**
     * Dialog used when there is more than one item at one location to select.
     */
    class SelectedItemsDialog : DialogFragmentEx() {

        /**
         * Items and handler stay null until setData is called.
         */
        private var items: List<FeatureQuery.Item>? = null
        private var handler: MapItemsSelectedDialog.SelectionHandler? = null
        private var point = Geometry2.Holder()
        private lateinit var recyclerView: RecyclerView

        /**
         * List of all used rows.
         */
        private val rows: MutableList<SpinnerItem> = ArrayList()

        /**
         * Set data for this dialog.
         */
        fun setData(
            p: Geometry2.Holder, data: List<FeatureQuery.Item>,
            handler: MapItemsSelectedDialog.SelectionHandler
        ) {
            this.point = p
            this.items = data
            this.handler = handler
        }

        override fun createDialog2(savedInstanceState: Bundle?): Dialog? {
            // check objects
            val items = items
            val itemHandler = handler
            // Without data from setData no dialog is created.
            if (items == null || itemHandler == null) {
                return null
            }

            // create items
            var row: SpinnerItem
            var item: Element
            var layerRow: Boolean
            var currLayerName = ""
            var layerVisibleName: String
            var layer: Layer

            // iterate through all items and create list of rows
            this.rows.clear()
            // Rows are cleared first so a repeated createDialog2 does not duplicate them.
            for (i in items.indices) {
                // basic constants
                item = items[i].entry
                layerRow = item is LayerItem
                // Each row id is the index in items, not in rows, because header rows are inserted
                // between them.
                row = if (layerRow) {
                    createLayerRow(i, item as LayerItem)
                } else {
                    createItemRow(i, item)
                }
                // The payload carries the map item back to the click listener, which casts it to
                // Element.
                row.payload = item

                // check possible layer name
                if (layerRow) {
                    // check possible naming for item
                    layer = ProjectsManager.getInstance().currentProject()!!.getLayer((item as LayerItem).tableName)
                    layerVisibleName = layer.name
                    // A header is added only when the layer name differs from the last layer row.
                    // Non-layer items do not reset it. Layers A, A, B, A give headers A, B, A.
                    if (layerVisibleName != currLayerName) {
                        // change header for layer
                        this.rows.add(SpinnerItem.createHeader(layerVisibleName))
                        currLayerName = layerVisibleName
                    }
                }

                this.rows.add(row)
            }

            // prepare menu builder
            val act = ActivityProvider.getActivity()!!
            this.recyclerView = MenuListBuilder(act) {
                configure(this@SelectedItemsDialog.rows, compact = true)
                finishLayout()
                itemClickListener = object : MenuAdapter.ItemClickListener {
                    override fun onItemClick(adapter: MenuAdapter, item: SpinnerItem, position: Int) {
                        // change selection to respective item and close dialog
                        handler?.onItemSelected(this@SelectedItemsDialog.point,
                            item.payload as Element)
                        // Dismissed after the handler has run, for every click.
                        dismiss()
                    }
                }
            }.build()

            // finish and return dialog
            val builder = CustomDialog.Builder(act, true)
            builder.setTitle(R.string.selected_features, R.drawable.ic_visibility)
            builder.setView(this.recyclerView, true)
            return builder.create()
        }

        ////////////////////////////// BASE TOOLS ///////////////////////////////

        private fun createItemRow(position: Int, element: Element): SpinnerItem {
            return SpinnerItem(position).also {
                it.title = element.title
                it.icon = WaypointMapper.getIcon(element)
            }
        }

        private fun createLayerRow(pos: Int, item: LayerItem): SpinnerItem {
            return SpinnerItem(pos).also {
                it.title = item.title

                // set icon
                val pd = ProjectsManager.getInstance().currentProject()!!
                // Needs a current project, and the layer found for tableName must be a LayerDb or
                // the cast throws.
                val layer = pd.getLayer(item.tableName) as LayerDb
                it.icon = layer.icon
            }
        }
    }
}
