package app

/**
 * The container that [GridLayoutInfo] places its cells into and runs its provider block on.
 */
interface CellContainer
