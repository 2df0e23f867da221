package o

/**
 * Factory that wraps every loader created by [delegate] together with [ripple].
 */
class StateWrapper(
    private val delegate: Loader.Factory,
    private val ripple: LoaderGuard
) : Loader.Factory {
    override fun create(configuration: Loader.Configuration): Loader {
        // Every loader made by this factory goes through wrap, so it is always paired with ripple.
        return wrap(configuration)
    }

    /**
     * Creates a loader by [delegate] and wraps it with [ripple].
     */
    fun wrap(configuration: Loader.Configuration): GuardedLoader {
        return GuardedLoader(delegate.create(configuration), ripple)
    }
}
