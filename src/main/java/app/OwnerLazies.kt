package app

/**
 * Reads the owner behind a lazy producer, resolving it on first use.
 */
object OwnerLazies {
    @JvmStatic
    fun <T> ownerOf(lazy: Lazy<T>): T = lazy.value
}
