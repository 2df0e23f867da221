package o

import app.Logger4
import app.NetworkUtils

/**
 * Runs one request to the store; an exception thrown by the request (no connection, a broken
 * answer) becomes an error result.
 */
object ApiCallExecutor {

    suspend fun <T> execute(block: suspend () -> DataResult<T>): DataResult<T> {
        return try {
            block()
        } catch (e: Exception) {
            val error = NetworkUtils.getHttpResultFromException(e)
            Logger4.e(e, "ApiCallExecutor", "execute(), result: $error")
            DataResult.Error(error.code, error.message)
        }
    }

    suspend fun <T> executeWith(block: suspend () -> StoreResult<T>): StoreResult<T> {
        return try {
            block()
        } catch (e: Exception) {
            val error = NetworkUtils.getHttpResultFromException(e)
            Logger4.e(e, "ApiCallExecutor", "executeWith(), result: $error")
            StoreResult.Error(error.code, error.message)
        }
    }

    /** [execute] under the name the weather client calls it by. */
    suspend fun <T> call(block: suspend () -> DataResult<T>): DataResult<T> = execute(block)
}
