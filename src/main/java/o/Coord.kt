package o

/**
 * Source of values identified by [ValueKey].
 */
interface Coord {

    /**
     * Resolve value for requested [key] with passed [defValue].
     */
    fun <T> resolve(key: ValueKey<T>, defValue: T): T
}
