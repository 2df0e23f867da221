package o

/**
 * Result of a request to the licence server.
 */
sealed class LicenseResult<out T> {

    /**
     * The server accepted the request and answered with [value].
     */
    data class Success<out T>(val value: T) : LicenseResult<T>()

    /**
     * The server refused the request or could not be reached; [result] says why.
     */
    data class Failure(val result: ErrorResult) : LicenseResult<Nothing>()
}
