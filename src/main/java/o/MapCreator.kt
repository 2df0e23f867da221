package o

/**
 * Online map defined in code: a subclass sets the map's names, zooms and tile URLs when it is
 * built, as the other online maps do.
 */
open class MapCreator(mapId: Int) : OnlineMapProvider(mapId)
