package o

import retrofit2.Call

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
        val logger = Logger.instance
        if (logger.level.priority <= LogLevel.ERROR.priority) {
            LogWriter.log(e, LogTag.resolve(logger, null), "executeSE($this, $mapper)")
        }

        Task.Failure(ErrorFactory.wrap(e))
    }
}
