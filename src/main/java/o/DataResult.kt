package o

/**
 * Result of loading data from a service of the library layers (store, weather): the data, or the
 * error code and message the service answered with.
 */
sealed class DataResult<out T> {

    /**
     * Data were loaded.
     */
    data class Success<out T>(val data: T) : DataResult<T>()

    /**
     * Loading failed with the server's [code] and [message].
     */
    data class Error(val code: Int, val message: CharSequence = "") : DataResult<Nothing>() {

        /** The failure as an [ErrorResult]. */
        val error: ErrorResult
            get() = ErrorResult.create(code, message)
    }
}
