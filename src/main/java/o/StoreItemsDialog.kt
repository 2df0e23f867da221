/*
 * Shows a pickable list of map records, lets the user reorder it and passes the chosen record to a
 * selection handler together with the anchor. setData must run before the dialog is created,
 * because it fills the shared items list that the list view, the sort code and notifySelection all
 * read. onCreateDialog builds the list and then applies the sort saved under sortKey. Picking an
 * entry calls the handler, updates map selection and dismisses the dialog. Cancelling updates map
 * selection with no record.
 */
package o

import common.CustomDialog
import com.dradenia.locus.maps.gui.MapItemsSelectedDialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R

class StoreItemsDialog : BaseDialogFragment() {

    interface Listener {
        fun onItemSelected(anchor: Geometry2.Holder, record: RecordBase)
    }


    // LISTENER
    private var listener: MapItemsSelectedDialog.SelectionHandler? = null

    // ITEM COMPONENTS
    private lateinit var recyclerView: RecyclerView

    // SORT OPTIONS
    private val sortByNameId = 100L
    private val sortByDistanceId = 101L
    private val sortByTimeId = 102L
    /**
     * Stores the last chosen sort id in Settings. Every applySort call overwrites it, even for an
     * id that matches no branch.
     */
    private val sortKey = "KEY_L_MAP_SCREEN_LAST_ITEMS_LIST_SORT"

    // DATA
    private var anchor: Geometry2.Holder = Geometry2.Holder()
    /**
     * setData fills this list and applySort reorders it in place, so the adapter built over it
     * shows each new order after notifyDataSetChanged.
     */
    private val items = ArrayList<ListItem>()

    fun setData(
        anchor: Geometry2.Holder,
        records: List<FeatureQuery.Item>,
        listener: MapItemsSelectedDialog.SelectionHandler
    ) {
        this.anchor = anchor
        this.listener = listener
        // Clearing first makes a repeated setData call replace the entries rather than append to
        // them.
        items.clear()

        // CONVERT DATA
        records.forEach { item ->
            val e: ListItem = ListItemFactory.create(item.record, isHeader = true)
            // The title and subtitle override the factory's values only when TextChecks finds text
            // in them; otherwise the factory's values stay.
            item.title.takeIf { TextChecks.hasText(it) }?.let { e.setTitle(it) }
            item.subtitle.takeIf { TextChecks.hasText(it) }?.let { e.setSubtitle(it) }
            items.add(e)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = ActivityTracker.getCurrent()
        val context = activity as Context

        val v = ItemListView(context) { rec ->
            // prepare data
            ListViewFactory.create(rec, items, isSelectable = true)
                .setAdapter(GeometryUtils2.getCurrentLocation())

            // apply selection listener
            rec.setSelectionListener { _, e, _ ->
                val record = e.record!! as RecordBase
                // The handler runs before map selection is updated and the dialog is dismissed.
                // When no handler is set, selection and dismissal still happen.
                listener?.onItemSelected(anchor, record)

                notifySelection(record)
                dismiss()
            }

            // finish UI
            rec.load()
            rec.show()
        }.createViews()
        // recyclerView must be assigned here, before applySort runs below, because applySort reads
        // this lateinit field to refresh the adapter.
        recyclerView = v.first as RecyclerView

        // build dialog
        val dialog = CustomDialog.Builder(context, true).apply {
            setHeader(R.string.select_item, R.drawable.ic_visibility)
            setCustomView(v.second as View, containsScroll = true)
            setAction(R.drawable.ic_sort) { dialog, view, _ ->
                buildSortMenu(context, dialog, view)
            }
        }

        // apply sort
        applySort(Settings.get().getLong(sortKey, sortByNameId))

        // build final dialog
        return dialog.create()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Passing null excludes no item, so every listed record goes through setSelected.
        notifySelection(null)
    }

    private fun buildSortMenu(
        context: Context,
        dialog: DialogBuilder,
        view: View
    ): Boolean {
        SelectionMenu(context, view).apply {
            addItem(sortByNameId, R.string.smart_choice, R.drawable.ic_symbol_az)
            addItem(sortByDistanceId, R.string.sort_by_distance, R.drawable.ic_symbol_distance)
            addItem(sortByTimeId, R.string.sort_by_last_update, R.drawable.ic_symbol_time)
            setSelected(Settings.get().getLong(sortKey, sortByNameId))
            setOnItemSelected { item ->
                applySort(item.id)
                true
            }
            show()
        }
        return false
    }

    private fun applySort(id: Long) {
        // An id that matches no branch leaves the order unchanged, but it is still stored and
        // still triggers a refresh.
        when (id) {
            sortByNameId -> {
                // Higher rank comes first and equal ranks are ordered by title, e.g. ranks 10 and
                // 5 give -1, so the TrackRecord item leads.
                items.sortWith(Comparator { a, b -> compareItems(a, b) })
            }

            sortByDistanceId -> {
                SelectionActions.sortByDistance(items, GeometryUtils2.getCurrentLocation())
            }

            sortByTimeId -> {
                SelectionActions.sortByTime(items)
            }
        }

        // save sort
        Settings.get().putLong(sortKey, id)

        // notify list view
        recyclerView.adapter?.notifyDataSetChanged()
    }

    private fun notifySelection(record: RecordBase?) {
        // Each item whose record differs from the given one is passed to setSelected. The map is
        // then refreshed once, after the loop.
        items.forEach { li ->
            (li.record!! as RecordBase).takeIf {
                li.record != record
            }?.also { rec ->
                MapContent.get().getRecords().setSelected(rec)
            }
        }
        MapContent.get().refresh()
    }

    /**
     * TrackRecord ranks highest at 10, a PointRecord gets 1 to 8, and any other type gets 0.
     */
    private fun sortRank(o: Any?): Int = when (o) {
        is TrackRecord -> 10
        is PointRecord -> {
            val cpKind = RecordInfo.getKind(o).toInt()
            // Example: kind 52 gives 1 when PointUtils.isSecondary is true and 3 otherwise. A kind
            // other than the three listed gets 5.
            when {
                cpKind == 61 -> 8
                cpKind == 57 -> 2
                cpKind == 52 -> if (PointUtils.isSecondary(o)) 1 else 3
                else -> 5
            }
        }

        else -> 0
    }

    private fun compareItems(a: ListItem, b: ListItem) = sortRank(a.record).let { rankA ->
        sortRank(b.record).let { rankB ->
            when {
                // Equal ranks fall back to String.compareTo, which is case-sensitive, so "Zulu"
                // sorts before "alpha".
                rankA > rankB -> -1
                rankA < rankB -> 1
                else -> a.getTitleText().toString().compareTo(b.getTitleText().toString())
            }
        }
    }
}
