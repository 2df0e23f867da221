/*
 * Handles map taps, location taps and drags for a MapHost in selection mode. filterItems drops
 * feature records while the selection state is hidden, and onTapSelected then routes the remaining
 * tapped items. No items go to MapSelectionHandler, one item goes straight to a shared item
 * listener, and several open SelectionDialog, whose row clicks call that same listener. A map drag
 * or an empty selection can end selection mode when the matching lock settings are on.
 */
package o

import common.CustomDialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.core.R as CoreR
import app.Logger4

class SelectionMapListener(private val activity: MapHost) : DefaultMapListener() {

    override fun filterItems(list: MutableList<MapItems.MapItem>) {
        if (AppContext3.currentContext().selectionState.isHidden()) {
            // exclude features from the list
            for (i in (list.size - 1) downTo 0) {
                if (list[i].record() is FeatureRecord) {
                    list.removeAt(i)
                }
            }
        }
    }

    override fun onTapSelected(point: MapGeometry.Point, items: MutableList<MapItems.MapItem>) {
        // With nothing under the tap, MapSelectionHandler does its own lookup and reports the
        // result through this callback.
        if (items.size == 0) {
            MapSelectionHandler.selectItems(point, items, object : ItemSelection.Listener {
                override fun onItemSelected(point: MapGeometry.Point, record: RecordBase?) {
                    // A null record means nothing was picked; with selection locked this also ends
                    // selection mode, yet onItemTapped below still runs with null.
                    if (record == null) {
                        if (AppHolder.prefs.settings().isMapSelectionLocked) {
                            activity.selectionMode.finish()
                        }
                    }
                    MapSelectionHandler.onItemTapped(activity.mapView, point, record)
                }
            })
            return
        }

        // if there is invalid state, do not show items
        if (!activity.isActivityVisible) {
            Logger4.w("onTapSingleSelected($point, $items), activity '$activity' in invalid state")
            return
        }

        // prepare listener that handles the selected item
        val listener: ItemSelection.Listener = object : ItemSelection.Listener {
            override fun onItemSelected(point: MapGeometry.Point, record: RecordBase?) {
                val selection = activity.mapView.mapSelection()
                            .selection

                // Records are dispatched by type: features open their detail, and profiles already
                // in the selection are toggled while other profiles are shown through the current
                // dialogs. Tracks open the catalog, and anything else, including null, falls back
                // to onItemTapped.
                if (record is FeatureRecord) {
                    FeatureDetail.show(activity, record)
                } else if (record is ProfileRecord) {
                    if (selection.contains(record as ProfileRecord)) {
                        selection.toggle(record as ProfileRecord)
                    } else {
                        val fm = AppContext3.currentDialogs()
                        // Requires the host to also implement MapDragListener, otherwise these
                        // casts throw ClassCastException.
                        fm.show(activity as MapDragListener, record as ProfileRecord)
                    }
                } else if (record is TrackRecord) {
                    CatalogActions.openCatalog(activity as MapDragListener, record as TrackRecord)
                } else {
                    MapSelectionHandler.onItemTapped(activity.mapView, point, record)
                }
            }
        }

        // if there is 1 item, pass selection to listener
        if (items.size == 1) {
            listener.onItemSelected(point, items[0].record())
            return
        }

        // multiple items are selected, show dialog to user
        val dialog = SelectionDialog()
        dialog.setup(point, items, listener)
        DialogUtils.show(dialog, activity, "DIALOG_TAG_SELECTED_ITEMS")
    }

    override fun onLocationTapped(point: MapGeometry.Point, location: Location2, ctrl: Boolean) {
        MapSelectionHandler.highlight(activity.mapView, location, ctrl)
    }

    override fun onMapDrag(mapView: MapScreenView, point: MapGeometry.Point, box: MapGeometry.Box) {
        // When drag is locked, a drag ends selection mode and the default drag handling is
        // skipped.
        if (AppHolder.prefs.settings().isMapDragLocked) {
            activity.selectionMode.finish()
            return
        }
        super.onMapDrag(mapView, point, box)
    }

    /**
     * Lists several tapped items, passes the clicked row's record to the listener given in setup,
     * then dismisses itself.
     */
    class SelectionDialog : AppDialogFragment() {

        private var point: MapGeometry.Point = MapGeometry.Point()
        private var items: MutableList<MapItems.MapItem>? = null
        private var listener: ItemSelection.Listener? = null

        private lateinit var recyclerView: RecyclerView
        private val mItems: MutableList<ListEntry> = mutableListOf()

        /**
         * Must run before the dialog is shown; the values live only in fields, so an instance that
         * was never set up builds no dialog.
         */
        fun setup(point: MapGeometry.Point, items: MutableList<MapItems.MapItem>, listener: ItemSelection.Listener) {
            this.point = point
            this.items = items
            this.listener = listener
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog? {
            // Despite its name, this local holds the tapped item list.
            val activity = this.items ?: return null
            this.listener ?: return null

            mItems.clear()

            // create and add items for later display to user
            var sFeatureTitle = ""
            // A header is inserted whenever a feature's title differs from the last feature
            // header, without any grouping: feature titles A, A, B, A give headers A, B, A, each
            // above its run. Non-feature items do not reset the tracked title.
            for (pos in activity.indices) {
                val item = activity[pos].record()

                // create entry that is presented to user
                val entry: ListEntry = if (item is FeatureRecord) {
                    // The entry keeps pos, the index into the tapped list, so added headers do not
                    // shift it.
                    createFeatureEntry(pos, item)
                } else {
                    createEntry(pos, item)
                }
                entry.setRecord(item)

                // check if we must add header
                if (item is FeatureRecord) {
                    val fg = FeatureFlags.instance().registry()!!
                    val fi = fg.find(item.featureId())
                    val sFeatTitle = fi.title()

                    // add feature header
                    if (sFeatTitle != sFeatureTitle) {
                        mItems.add(ListEntry.header(sFeatTitle))
                        sFeatureTitle = sFeatTitle
                    }
                }

                // add item into list
                mItems.add(entry)
            }

            // prepare recycler view to show items
            val ctx = AppContainer.current() as Context
            recyclerView = ItemListBuilder(ctx, fun ItemListBuilder.() {
                setData(mItems, notify = true)
                refresh()
                setOnItemClickListener(object : ItemListView.OnItemClickListener {
                    override fun onItemClick(view: ItemListView, item: ListEntry, position: Int) {
                        // Reports the row's stored record with the point from setup, then closes
                        // the dialog.
                        listener?.onItemSelected(point, item.record()!! as RecordBase)
                        dismiss()
                    }
                })
            }).build()

            // create dialog
            val dlg = CustomDialog.Builder(ctx, true).apply {
                setTitle(R.string.selected_features, R.drawable.ic_visibility)
                setView(recyclerView, true)
            }
            return dlg.create()
        }

        private fun createEntry(pos: Int, record: RecordBase): ListEntry {
            return ListEntry(pos).apply {
                setTitle(record.title())
                setIcon(RecordIcons.iconFor(record))
            }
        }

        private fun createFeatureEntry(pos: Int, feature: FeatureRecord): ListEntry {
            return ListEntry(pos).apply {
                setTitle(feature.title())
                val fg = FeatureFlags.instance().registry()!!
                val fi = fg.find(feature.featureId())!! as ExportParams
                // Features whose found entry has no icon get the exclamation-circle drawable.
                val iInt = fi.icon() ?: CoreR.drawable.ic_exclamation_circle
                setIcon(iInt)
            }
        }
    }
}
