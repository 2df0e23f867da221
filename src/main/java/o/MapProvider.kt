package o

/**
 * A map source as the map controller and loaders name it: an online map's provider (same
 * Visibility, State and CacheMode).
 */
typealias MapProvider = OnlineMapProvider
