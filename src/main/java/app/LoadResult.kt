package app

/**
 * Result of a load of a file browser's page: nothing asked yet, loading, the loaded data or the
 * message of a failure.
 */
sealed class LoadResult<out T> {

    object Idle : LoadResult<Nothing>()

    object Loading : LoadResult<Nothing>()

    class Success<T>(private val data: T) : LoadResult<T>() {
        fun getData(): T = data
    }

    class Failure(private val message: String?) : LoadResult<Nothing>() {
        fun getMessage(): String? = message
    }
}
