package o

/**
 * A key of a value of type [T]; a [Coord] resolves it to its value.
 */
interface ValueKey<T>
