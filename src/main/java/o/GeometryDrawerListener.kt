package o

/**
 * Listener of the geometry drawer ([GeometryDrawer]) of the main map: told about changes of the
 * drawing, may adjust each point before it is added.
 */
interface GeometryDrawerListener {

    /**
     * Drawing changed: [e] tells how many objects it now holds.
     */
    fun onMapEvent(e: GeometryDrawer.MapEvent)

    /**
     * Point [point] is about to be added to the drawing; return the point to add instead.
     */
    fun adjustPoint(point: MapPoint): MapPoint

    /**
     * Map moved, [oldLeft] and [oldRight] are the former horizontal bounds of the view.
     */
    fun onMapMove(oldLeft: Double, oldRight: Double)

    /**
     * Type of the drawing ([filterType]) or its points count ([pointsCount]) changed.
     */
    fun updateFab(filterType: GeometryDrawer.Type, pointsCount: Int)

    /**
     * Layout of the main screen changed, views may move with animation [anim].
     */
    fun onLayoutChanged(anim: ViewAnimation.Type) {}
}
