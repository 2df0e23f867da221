/*
 * Builds Retrofit instances on the shared HttpClientProvider client and runs suspend calls so that
 * any Exception becomes an Outcome.Failure instead of propagating. build copies the shared client
 * through newBuilder only when a customizer is given, so customizations never touch the shared
 * instance. execute and executeSE both log the exception when the default log category allows
 * error level; executeSE also lets the caller turn the exception into an ErrorResult.
 */
package o

import okhttp3.OkHttpClient
import app.NetworkUtils
import retrofit2.Converter
import retrofit2.Retrofit
import app.Logger4

object ApiExecutor {
    /**
     * Builds a [Retrofit] instance on the shared HTTP client, optionally customized by [customizer].
     */
    fun build(
        url: String,
        converterFactory: Converter.Factory,
        customizer: (OkHttpClient.Builder.() -> Unit)? = null
    ): Retrofit {
        val builder = Retrofit.Builder().baseUrl(url)
        if (customizer != null) {
            // newBuilder gives a separate builder seeded from the shared client, so the
            // customizer's changes apply only to this Retrofit instance.
            val clientBuilder = HttpClientProvider.client.newBuilder()
            customizer(clientBuilder)
            builder.client(clientBuilder.build())
        } else {
            builder.client(HttpClientProvider.client)
        }
        return builder.addConverterFactory(converterFactory).build()
    }

    suspend fun <T> execute(
        reporter: suspend () -> Outcome<T>
    ): Outcome<T> = try {
        reporter()
    } catch (e: Exception) {
        val error = NetworkUtils.getHttpResultFromException(e)
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
            Logger4.e(e, LogFormatter.format(logger, null), "execute($reporter), result: $error")
        }

        Outcome.Failure(error)
    }

    suspend fun <T> executeSE(
        les: ((Exception) -> ErrorResult)? = null,
        block: suspend () -> Outcome<T>
    ): Outcome<T> {
        return try {
            block()
        } catch (e: Exception) {
            // les returns a non-null ErrorResult, so the NetworkUtils mapping is used only when no
            // les is passed.
            val error = les?.invoke(e) ?: NetworkUtils.getHttpResultFromException(e)
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, null), "executeSE($block), result: $error")
            }

            Outcome.Failure(error)
        }
    }
}
