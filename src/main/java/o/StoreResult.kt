package o

/**
 * Result of a request to the store: its data, or the store's error code and message.
 */
sealed class StoreResult<out T> {

    /** The store answered with [data]. */
    data class Success<out T>(val data: T) : StoreResult<T>()

    /** The store refused the request or could not be reached. */
    data class Error(val code: Int, val message: CharSequence = "") : StoreResult<Nothing>() {

        /** The failure as an [ErrorResult]. */
        val error: ErrorResult
            get() = ErrorResult.create(code, message)
    }
}
