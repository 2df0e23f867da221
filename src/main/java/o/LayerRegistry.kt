package o

/**
 * Registry of what the main map shows, by key: the map items of [LayerMapItems].
 */
typealias LayerRegistry = LayerMapItems
