package o

/**
 * Listener that should catch basic map events. Every event has an empty default, so a listener
 * overrides only the events it needs.
 */
interface MapViewListener {

    /**
     * Selection of items on the map has changed.
     * @param selection new selection
     */
    fun onSelectionChanged(selection: MapEvents.Selection) {}

    /**
     * Input event on the map.
     * @param mapX X coordinate
     * @param mapY Y coordinate
     */
    fun onMapClick(mapX: Double, mapY: Double) {}

    /**
     * Target has changed.
     * @param target current target
     * @param zoomLevel zoom level
     */
    fun onTargetChanged(target: MapEvents.Target, zoomLevel: Int) {}

    /**
     * Type of the map selection has changed.
     * @param type current type, [MapSelection.SelectionType.NONE] when the selection ends
     * @param index custom index of the selection type
     */
    fun onSelectionChanged(type: MapSelection.SelectionType, index: Int) {}

    /**
     * Points of the map selection have changed.
     * @param change description of the change
     */
    fun onContentChanged(change: MapSelection.ContentChange) {}

    /**
     * Selection was measured.
     * @param length length of the selected line in metres
     * @param area area of the selected surface in square metres
     */
    fun onMeasured(length: Double, area: Double) {}

    /**
     * A point of the selection was selected.
     * @param point selected point
     */
    fun onPointSelected(point: RoutePoint) {}

    /**
     * Position on the map has changed.
     * @param latitude new latitude
     * @param longitude new longitude
     */
    fun onPositionChanged(latitude: Double, longitude: Double) {}

    /**
     * Map was moved.
     * @param centerLon longitude of the new center
     * @param centerLat latitude of the new center
     */
    fun onMapMoved(centerLon: Double, centerLat: Double) {}

    /**
     * Size of the map view has changed.
     * @param w new width
     * @param h new height
     */
    fun onSizeChanged(w: Double, h: Double) {}
}
