package o

/**
 * As a fun interface, a lambda returning a Loader can implement it.
 */
fun interface BackgroundModeProvider {

    /**
     * Gives the [Loader] behind this object.
     */
    fun provide(): Loader
}
