package o

/**
 * State of a tile read from a map's cache ([CachedTile.state]).
 */
enum class TileState {
    /** The tile's data can't be read (they don't decrypt with this device's key). */
    FORBIDDEN
}
