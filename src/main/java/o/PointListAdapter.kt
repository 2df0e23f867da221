package o

import android.content.Context

/**
 * ListView adapter which is used for points management.
 */
class PointListAdapter(
    context: Context,
    private val track: ProfileRecord,
    private val items: List<MediaTrack>
) : SelectableListView(
    context,
    items,
    { create(it) }
) {

    // The casts assume the list holds only MediaTrack. Any other item throws ClassCastException.
    override fun toggleItem(item: Any, isItemSelected: Boolean): Boolean {
        return toggle(item as MediaTrack, isItemSelected)
    }


    override fun isItemSelected(item: Any): Boolean {
        return isSelected(item as MediaTrack)
    }

    override fun bindView(sharedPref: ItemView, listItem: ListItem, position: Int) {
        super.bindView(sharedPref, listItem, position)
        // Multiline because the description may hold a newline between label and text.
        sharedPref.setMultiline(true)
    }

    /**
     * Indicates whether specified point is selected or not.
     *
     * @param pt target point to check
     * @return `true` if point is selected, `false` otherwise
     */
    fun isSelected(pt: MediaTrack): Boolean {
        return PointStore.instance.isSelected(track, pt)
    }

    /**
     * Toggle selection of added point.
     *
     * @param point target point to change
     * @param oldSelState old point state before click
     * @return `true` if point is selected / deselected, or `false` otherwise.
     */
    fun toggle(point: MediaTrack, oldSelState: Boolean): Boolean {
        // The prepared action is used only on the select path.
        val action = PointStore.instance.prepareSelection(track, point)
        if (!oldSelState) {
            // selection was disabled, turn it on
            PointStore.instance.select(track, action)
        } else {
            // selection was enabled, remove point
            val removedPoint = PointStore.instance.deselect(track, point, true)
            // A null result means nothing was removed, so no change is reported.
            if (removedPoint == null) {
                return false
            }
        }

        // notify about the change
        AppContext.current().notifyChanged()
        // Listeners are notified only after a real selection change.
        return true
    }
}
