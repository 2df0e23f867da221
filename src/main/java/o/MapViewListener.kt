package o

/**
 * Listener that should catch basic map events.
 */
interface MapViewListener {

    /**
     * Selection of items on the map has changed.
     * @param selection new selection
     */
    fun onSelectionChanged(selection: MapEvents.Selection)

    /**
     * Input event on the map.
     * @param mapX X coordinate
     * @param mapY Y coordinate
     */
    fun onMapClick(mapX: Double, mapY: Double)

    /**
     * Target has changed.
     * @param target current target
     * @param zoomLevel zoom level
     */
    fun onTargetChanged(target: MapEvents.Target, zoomLevel: Int) {}
}
