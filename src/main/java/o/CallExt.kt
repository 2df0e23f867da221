/*
 * Runs a Retrofit Call synchronously and maps the result to an Outcome. A successful non-null body
 * goes to mapper. An error status, a null body, or any thrown exception, including one from
 * mapper, becomes a Failure.
 */
package o

import retrofit2.Call
import retrofit2.HttpException
import app.NetworkUtils
import app.Logger4

fun <T, R> Call<T>.executeSE(mapper: (T) -> Outcome<R>): Outcome<R> {
    return try {
        val response = execute()
        // A 2xx response with a null body also reaches the HttpException branch, so it is reported
        // through the same mapping as an error status.
        response.takeIf { it.isSuccessful }
            ?.body()
            ?.let { mapper(it) }
            ?: Outcome.Failure(NetworkUtils.getHttpResultFromException(HttpException(response)))
    } catch (e: Exception) {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
            Logger4.e(e, LogFormatter.format(logger, null), "executeSE($this, $mapper)")
        }

        Outcome.Failure(NetworkUtils.getHttpResultFromException(e))
    }
}
