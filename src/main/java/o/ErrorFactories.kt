package o

/**
 * Holds the [ErrorFactory] of the running platform, made on first use.
 */
object ErrorFactories {

    private val factory: ErrorFactory by lazy { ErrorFactoryProvider.factory() }

    /**
     * The one factory shared by all callers.
     */
    @JvmStatic
    fun shared(): ErrorFactory = factory
}
