package o

/**
 * Result of a request to a service of the app: a value, an error, or still pending.
 */
sealed class Outcome<out T> {

    /**
     * The request succeeded with [value].
     */
    class Success<out T>(val value: T) : Outcome<T>()

    /**
     * The service answered with an error, described by [error].
     */
    class Error(val error: ErrorResult) : Outcome<Nothing>() {

        constructor(code: Int, message: CharSequence = "") : this(ErrorResult.create(code, message))
    }

    /**
     * The request failed before an answer came (no connection, exception), described by [error].
     */
    class Failure(val error: ErrorResult) : Outcome<Nothing>() {

        constructor(code: Int, message: CharSequence = "") : this(ErrorResult.create(code, message))
    }

    /**
     * No result yet.
     */
    class Pending : Outcome<Nothing>()
}
