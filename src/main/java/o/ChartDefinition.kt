package o

/**
 * Servers of a map's tiles ("{s}" of its URL) are given as a [TileSource]; some maps name it so.
 */
typealias ChartDefinition = TileSource
