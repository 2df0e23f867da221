package common

import o.CoordinateProjections
import o.SpinnerItem

/**
 * Rows of the app's spinners that come from its registries.
 */
object SpinnerItems {

    /**
     * Add to [items] the coordinate systems a position can be shown in (CoordinateProjections:
     * the WGS lat/lon row, then the other systems under a header of their region), each row under
     * the code of its system.
     */
    fun fill(items: MutableList<SpinnerItem>) {
        items.addAll(CoordinateProjections.getProjectionList(true))
    }
}
