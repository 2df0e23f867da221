package common

import o.ErrorResult

/** State of a storage page's load: nothing asked yet, loading, done ([Ready]), failed ([Error]). */
abstract class LoadState<out T> {
    object Idle : LoadState<Nothing>()
    object Loading : LoadState<Nothing>()
    class Success<out T>(val value: T) : LoadState<T>()
    class Ready<out T>(val value: T) : LoadState<T>()
    class Error(val error: ErrorResult) : LoadState<Nothing>()
}
