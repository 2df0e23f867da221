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

    /**
     * A map was deleted: [map] is the map (of its file) that is gone.
     */
    class Removed(val map: Any)

    /**
     * The list of offline maps was read again (MapManager.initialize).
     */
    class MapsReloaded
}
