package o

/**
 * Values that online map definitions share when they set no own: the provider group and regions
 * of maps made from OpenStreetMap data, and the servers ("{s}" of the URL) of their tiles.
 */
object Defaults {

    /** Provider group of maps made from OpenStreetMap data. */
    @JvmStatic
    fun attribution(): String = MapTypes.Companion.openStreetMap()

    /** Regions covered by maps made from OpenStreetMap data. */
    @JvmStatic
    fun regions(): Array<String> = MapTypes.Companion.openStreetMapTerms()

    /** Servers a to c of the map tiles. */
    @JvmStatic
    fun contourTiles(): TileSource = MapTypes.subdomainsAbc

    /** Servers a to c of the tiles of maps drawn as an overlay. */
    @JvmStatic
    fun overlayTiles(): TileSource = MapTypes.subdomainsAbc

    /** Servers a to c of the relief (hill shading) tiles drawn over a map. */
    @JvmStatic
    fun hillshadeTiles(): TileSource = MapTypes.subdomainsAbc
}
