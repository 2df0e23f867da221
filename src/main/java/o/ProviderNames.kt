package o

/**
 * Tile servers shared by the map providers.
 */
enum class ProviderNames {
    DEFAULT;

    /** Servers 0 to 3 of the map ("{s}" of its URL). */
    fun getDefaultSource(): TileSource = MapTypes.subdomains0to3

    /** Name of the entry as it is stored and passed around ("default"). */
    fun getToken(): String = name.lowercase()

    /** Lowest zoom of online maps. */
    fun getTileLimit(): Int = MapTypes.zoomMin

    /** Highest zoom of online maps. */
    fun getTileSize(): Int = MapTypes.zoomMax
}
