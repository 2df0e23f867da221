package o

import retrofit2.Call
import app.Logger4

fun <T, R> Call<T>.executeSE(mapper: (T) -> Task<R>): Task<R> {
    return try {
        val response = execute()
        // A non-success status or a null body both become a Failure built from the raw response,
        // so mapper only sees a non-null body.
        response.takeIf { it.isSuccessful }
            ?.body()
            ?.let { mapper(it) }
            ?: Task.Failure(errorFromResponse(response.raw()))
    } catch (e: Exception) {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
            Logger4.e(e, LogFormatter.format(logger, null), "executeSE($this, $mapper)")
        }

        Task.Failure(ErrorFactory.wrap(e))
    }
}
