package app

import o.TrackRecord
import o.Element
import o.EntryBuilder
import o.Location2
import o.MapContent
import o.MenuListBuilder
import o.PointUtils
import o.ProfileRecord
import o.RecordBase
import o.SpinnerItem
import o.Track

// Members the selected map items dialog (MapItemsSelectedDialog) calls that no built class holds.

/** Where a list of map items is sorted from by distance: the current location by default. */
class SortConfig(val from: Location2) {
    companion object {
        @JvmStatic
        fun defaultSort(): SortConfig = SortConfig(o.AppContext.getCurrentLocation())
    }
}

/** Sorts of the rows of map items (each row's data is its item). */
object ListUtils {

    /** Nearest items to [sort]'s point first; items without a location last. */
    fun sortItems(items: MutableList<SpinnerItem>, sort: SortConfig) {
        items.sortBy { row ->
            locationOf(row.data)?.takeIf { PointUtils.isValid(it) }?.let { PointUtils.distance(sort.from, it) }
                    ?: Double.MAX_VALUE
        }
    }

    /** Items last updated first. */
    fun reset(items: MutableList<SpinnerItem>) {
        items.sortByDescending { (it.data as? RecordBase)?.timeUpdated ?: Long.MIN_VALUE }
    }

    private fun locationOf(item: Any?): Location2? = when (item) {
        is ProfileRecord -> item.location()
        is TrackRecord -> item.points().firstOrNull()
        is Track -> item.trackPoint
        else -> null
    }
}

/** The map items kept selected on the map after a tap; the map is drawn again by [refresh]. */
class MapSelection private constructor() {

    val mapItems: MutableList<Element> = ArrayList()

    fun refresh() = MapContent.get().refresh()

    companion object {
        @JvmStatic
        val instance = MapSelection()
    }
}

/**
 * The list shows [items] itself (sorting them and notifying the adapter reorders the rows), on more
 * lines when [showDetails]; gives back [items].
 */
fun MenuListBuilder.setListItems(items: MutableList<SpinnerItem>, showDetails: Boolean): MutableList<SpinnerItem> {
    addItems(items)
    setMultiline(showDetails)
    return items
}

/** The rows are put in [sort]'s order (nearest first). */
fun MutableList<SpinnerItem>.setSorter(sort: SortConfig) = ListUtils.sortItems(this, sort)

/** Ends the list's setup: its adapter is made (as [MenuListBuilder.prepare]). */
fun MenuListBuilder.finish() {
    prepare()
}

/** A row for a map item: its name, the item as the row's data; with [showSize], a track's number of points. */
fun Element.toSpinnerItem(showSize: Boolean): SpinnerItem = SpinnerItem(0L).also { row ->
    row.title = (this as? RecordBase)?.name ?: (this as? EntryBuilder)?.name ?: ""
    row.data = this
    row.record = this
    if (showSize && this is TrackRecord) {
        row.setDescription(pointsCount().toString())
    }
}
