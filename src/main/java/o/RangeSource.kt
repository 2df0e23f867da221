package o

/**
 * Source of entries that can be queried by a range.
 */
internal interface RangeSource {
    /**
     * @return true if the source holds no entries, false otherwise.
     */
    val isEmpty: Boolean

    /**
     * Queries entries between the given boundaries.
     *
     * @param start start of the requested range
     * @param end end of the requested range
     * @return lookup of entries in the given range
     */
    fun query(start: Long, end: Long): Lookup<Entry>
}
