package app

/**
 * Receives header data.
 */
interface HeaderBinder {

    /**
     * Takes one header item per call and returns nothing.
     */
    fun bind(header: HeaderItem)
}
