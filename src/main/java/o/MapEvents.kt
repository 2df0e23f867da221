package o

/**
 * Events of the map that [MapViewListener]s receive.
 */
class MapEvents {

    /**
     * Selection of items on the map.
     */
    class Selection

    /**
     * Target of the map view.
     */
    class Target
}
