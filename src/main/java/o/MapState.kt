package o

/**
 * State of a map as the map controller names it: the map's content (the controller's default is
 * [MapContent.current]).
 */
typealias MapState = MapContent
