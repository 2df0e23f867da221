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
     * A no-go place changed (its usage, radius or date): [place] is the place.
     */
    class NoGoChanged(val place: app.NoGoPlace)

    /**
     * The list of offline maps was read again (MapManager.initialize).
     */
    class MapsReloaded

    /**
     * The maps of the web services added changed (a service added).
     */
    class MapsChanged

    /**
     * Coordinates of a waypoint were changed in a coordinates panel: [location] is the new
     * location, [layerId] and [trackId] name the panel's point.
     */
    class EventWaypointCoordsChanged(val location: Location2, val layerId: Long, val trackId: Long)
}
