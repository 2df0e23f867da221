package o

/**
 * Click listener holder representing an [SearchListener].
 */
internal class SearchClickHolder(private val listener: SearchListener) : ChildIndexBase() {
    /**
     * Always returns the listener passed to the constructor.
     */
    override fun listener(): SearchListener = listener
}
