/*
 * Resolves a map point from whatever object a selection item carries, and wires a three-action
 * menu (select all, invert, import) to a RecyclerView whose adapter holds ProfileRecord items. It
 * also reorders selection lists by distance or by time. Both sorts go through trackPointOf,
 * compute one key per item into a SortEntry, sort those entries, and then rewrite the caller's
 * list in place. The action ids 1, 2 and 3 added by the addX helpers must match the ids tested in
 * bindSelection.
 */
package o

import androidx.recyclerview.widget.RecyclerView

/**
 * Shared action-menu and services for list selection views.
 */
object SelectionActions {

    /** Interface for items that expose a [Location2] track point. */
    interface TrackPointProvider {
        fun trackPoint(): Location2?
    }

    /**
     * Extract a [Location2] track point from any selection item.
     * Tries multiple interfaces in order: [Location2] -> [ProfileRecord] -> [TrackRecord] -> [TrackPointProvider].
     */
    fun trackPointOf(e: SelectionEvent, trackPoint: Location2? = null): Location2? {
        val o1 = e.payload()
        // The first matching type wins, so an object that implements several of these types
        // resolves through the earliest branch.
        return when (o1) {
            is Location2 -> o1
            is ProfileRecord -> o1.startPoint()
            is TrackRecord -> {
                // With a reference point, the track point at the index nearestPointIndex returns
                // is used; without one, the track's first point is used, or null for an empty
                // track.
                if (trackPoint != null) {
                    val i = o1.nearestPointIndex(trackPoint)
                    o1.points()[i]
                } else {
                    o1.points().firstOrNull()
                }
            }
            is PointHolder -> o1.point()
            is TrackHolder -> o1.track()!!.startPoint()
            is MediaTrack -> {
                // Media coordinates are wrapped and kept only if PointUtils accepts them as valid,
                // while Coordinates below are returned without that check.
                val p = Location2(o1.latitude(), o1.longitude())
                if (PointUtils.isValid(p)) p else null
            }
            is PointSources.Coordinates -> Location2(o1.latitude(), o1.longitude())
            is PointSources.TrackPointHolder -> o1.trackPoint()
            is PointSources.PointSupplier -> o1.point()
            is TrackPointProvider -> o1.trackPoint()
            else -> null
        }
    }

    /** Add Select All action to [ActionMenu]. */
    fun addSelectAll(attribute: ActionMenu) {
        attribute.addAction(1L, com.dradenia.locus.core.R.string.select_all, com.dradenia.locus.core.R.drawable.ic_select_all)
    }

    /** Add Invert Selection action to [ActionMenu]. */
    fun addInvertSelection(attribute: ActionMenu) {
        attribute.addAction(2L, com.dradenia.locus.core.R.string.invert_selection, com.dradenia.locus.core.R.drawable.ic_invert)
    }

    /** Add Import Selected action to [ActionMenu]. */
    fun addImportSelected(attribute: ActionMenu) {
        attribute.addAction(3L, com.dradenia.locus.core.R.string.import_selected, com.dradenia.locus.core.R.drawable.ic_import)
    }

    /**
     * Wire up the action menu callback to handle Select All, Invert Selection, and Import.
     */
    fun bindSelection(view: RecyclerView, attribute: ActionMenu, callback: ShortcutTarget?) {
        // The adapter must already be set and be a SelectableItemView; it is read once here and
        // captured by the handler.
        val adapter = view.adapter!! as SelectableItemView
        attribute.setOnAction { e: SelectionEvent ->
            val l = e.actionId()
            val list = ArrayList<ProfileRecord>()
            val size = adapter.items().size
            for (i in 0 until size) {
                // Every adapter item is cast to ProfileRecord, so a list holding any other type
                // throws when any action fires.
                val a = adapter.items()[i] as ProfileRecord
                if (l == 1L) {
                    // select all
                    if (!adapter.isSelected(a)) {
                        // Select all touches only rows not yet selected, so rows that are already
                        // selected are not redrawn.
                        adapter.setSelected(a, true)
                        adapter.notifyItemChanged(i)
                    }
                } else if (l == 2L) {
                    // invert selection
                    adapter.setSelected(a, !adapter.isSelected(a))
                    adapter.notifyItemChanged(i)
                } else if (l == 3L && adapter.isSelected(a)) {
                    // collect selected items for import
                    list.add(a)
                }
            }

            // Import runs after the loop has gathered every selected record. It then deselects and
            // redraws all rows and performs the optional callback's shortcut.
            if (l == 3L) {
                if (list.size > 0) {
                    val transform = AppContext.context()
                    ActionType.IMPORT.importItems(transform, list)
                    val size1 = adapter.items().size
                    for (i in 0 until size1) {
                        val a = adapter.items()[i] as ProfileRecord
                        adapter.setSelected(a, false)
                        adapter.notifyItemChanged(i)
                    }
                    callback?.performMenuItemShortcut()
                } else {
                    // When nothing is selected, a message is shown instead of importing.
                    Messages.Contact.show(com.dradenia.locus.core.R.string.no_selected_data)
                }
            }
            // The handler reports true for every action id, including ids it does not recognise.
            true
        }
        attribute.update()
    }

    // ── Sort implementations ─────────────────────────────────────────────────

    /** Sort by distance from [trackPoint]. */
    fun sortByDistance(list: MutableList<SelectionEvent>, trackPoint: Location2) {
        // Pre-compute distances
        val entries = list.map { e ->
            val p = trackPointOf(e, trackPoint)
            // Items with no point or an invalid one get Double.MAX_VALUE, so they sort after all
            // measurable items.
            val write1 = if (p != null && PointUtils.isValid(p)) PointUtils.distance(trackPoint, p) else Double.MAX_VALUE
            SortEntry(e, write1, Long.MAX_VALUE)
        }.toMutableList()
        // sortWith is stable, so items with equal distance keep their original relative order.
        entries.sortWith { a, b -> compareDistances(a.distance, b.distance, false) }
        list.clear()
        for (o1 in entries) {
            list.add(o1.item)
        }
    }

    /** Sort by time. */
    fun sortByTime(list: MutableList<SelectionEvent>, z: Boolean = false) {
        // Pre-compute times
        val entries = list.map { e ->
            val p = trackPointOf(e)
            // Missing or invalid points get Long.MAX_VALUE, which puts them last in ascending
            // order and first when z reverses the order.
            val write1 = if (p != null && PointUtils.isValid(p)) p.time else Long.MAX_VALUE
            SortEntry(e, Double.MAX_VALUE, write1)
        }.toMutableList()
        // Times are compared as doubles, and with z true the result is negated: times 10 and 20
        // give -1, flipped to 1, so 20 comes first.
        entries.sortWith { a, b -> compareDistances(a.time.toDouble(), b.time.toDouble(), z) }
        list.clear()
        for (o1 in entries) {
            list.add(o1.item)
        }
    }

    /**
     * Returns a three-way result of -1, 1, or 0 for equal values, and applySign flips its sign
     * when z is true.
     */
    private fun compareDistances(d: Double, d1: Double, z: Boolean): Int = applySign(if (d < d1) -1 else if (d > d1) 1 else 0, z)
    private fun applySign(i: Int, z: Boolean): Int = if (z) -i else i

    /**
     * Holds an item with its computed keys; each sort fills only the key it uses and sets the
     * other to its maximum.
     */
    private class SortEntry(val item: SelectionEvent, val distance: Double, val time: Long)
}
