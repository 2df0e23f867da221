package o

/**
 * Result of loading data in the background.
 */
sealed class LoadResult<out T> {

    /** Data were loaded. */
    data class Success<T>(val data: T) : LoadResult<T>()

    /** Loading failed with [exception]. */
    data class Error(val exception: Throwable) : LoadResult<Nothing>() {
        val error: Throwable get() = exception
    }
}
