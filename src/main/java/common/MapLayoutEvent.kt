package common

/**
 * The layout of the map on the main screen changed (size or placement of its parts).
 */
class MapLayoutEvent
