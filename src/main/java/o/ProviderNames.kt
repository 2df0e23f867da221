package o

/**
 * Tile servers shared by the map providers.
 */
enum class ProviderNames {
    DEFAULT;

    /** Servers 0 to 3 of the map ("{s}" of its URL). */
    fun getDefaultSource(): TileSource = MapTypes.subdomains0to3
}
