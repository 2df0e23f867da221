package app

/**
 * Ratings of items.
 */
object Ratings {

    /**
     * Something that can be rated; [Rated] and [Rating] are such.
     */
    interface Ratable
}
