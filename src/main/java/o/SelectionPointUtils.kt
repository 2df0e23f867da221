package o

/**
 * Helpers of the points of the map selection.
 */
object SelectionPointUtils {

    /**
     * Marks [point], just added to the selection, as a point the user placed and keeps (selected),
     * as the selection option "select added points" asks.
     */
    @JvmStatic
    fun update(point: RoutePoint) {
        point.isSelected = true
    }
}
