package o

import app.NetworkUtils

/**
 * Runs one request to the licence server.
 */
object ApiCall {

    /**
     * Run [block]; an exception thrown by it becomes a [LicenseResult.Failure] with the error
     * generated from that exception.
     */
    suspend fun <T> execute(block: suspend () -> LicenseResult<T>): LicenseResult<T> {
        return try {
            block()
        } catch (e: Exception) {
            LicenseResult.Failure(NetworkUtils.getHttpResultFromException(e))
        }
    }
}
