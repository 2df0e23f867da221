package app

/**
 * An element of a layer, made by a [LayerElementFactory].
 */
interface LayerElement
