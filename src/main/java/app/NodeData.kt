package app

/**
 * The nested data of an [IndexedNode].
 */
interface NodeData
