package o

/**
 * View of the map screen: the map view, as the map items listener and the screen components name
 * it (the view logs under this name).
 */
typealias MapScreenView = MapView
