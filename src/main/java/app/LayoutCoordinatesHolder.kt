package app

/**
 * Holds where something was laid out; [EntityProvider] keeps a provider of the coordinates.
 */
interface LayoutCoordinatesHolder
