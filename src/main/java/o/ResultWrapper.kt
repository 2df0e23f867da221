package o

/**
 * Result of a request answered to another application: the [Success] value or the [Failure]
 * that stopped it.
 */
sealed class ResultWrapper<out T> {

    /** The request gave [value]. */
    class Success<out T>(val value: T) : ResultWrapper<T>()

    /** The request failed with [error]. */
    class Failure(val error: Throwable) : ResultWrapper<Nothing>()
}
