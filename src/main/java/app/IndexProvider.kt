package app

/**
 * Gives an index that changes with what it is read from.
 */
interface IndexProvider {
    fun currentIndex(): Int
}
