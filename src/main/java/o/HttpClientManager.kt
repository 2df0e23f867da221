package o

import java.util.concurrent.TimeUnit
import okhttp3.Request
import okhttp3.Response

/** Requests of files over the app's HTTP client ([app.HttpFetcher]). */
object HttpClientManager {

    /** A request being made: its address, its headers and whether it follows redirects. */
    class RequestBuilder(url: String) {
        val builder: Request.Builder = Request.Builder().url(url).get()
        var allowRedirects = true

        fun build(): RequestBuilder = this
    }

    /** Client settings of one request. */
    class Config(var timeoutSeconds: Long = 30L) {
        fun timeout(value: Long, unit: TimeUnit) {
            timeoutSeconds = unit.toSeconds(value)
        }
    }

    fun newRequest(url: String): RequestBuilder = RequestBuilder(url)

    /** Runs [request] with the client as [configure] sets it; the response must be closed. */
    fun execute(request: RequestBuilder, configure: (Config) -> Unit): Response {
        val config = Config().also(configure)
        val client = app.HttpFetcher.client.newBuilder()
            .followRedirects(request.allowRedirects)
            .followSslRedirects(request.allowRedirects)
            .readTimeout(config.timeoutSeconds, TimeUnit.SECONDS)
            .build()
        return client.newCall(request.builder.build()).execute()
    }
}
