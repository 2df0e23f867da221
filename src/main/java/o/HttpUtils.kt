package o

import java.io.InputStream
import okhttp3.Request
import okhttp3.Response

/**
 * GET requests of files from the web (images), over the app's HTTP client ([app.HttpFetcher]).
 */
object HttpUtils {

    object Requests {

        /** GET of [url]. */
        fun request(url: String): Request = Request.Builder().url(url).get().build()

        /** Runs [request]; the response must be closed. */
        fun fetch(request: Request): Response = app.HttpFetcher.client.newCall(request).execute()
    }

    /** Length of the body of [response] in bytes, -1 if not known. */
    fun length(response: Response): Long = response.body?.contentLength() ?: -1L

    /** The whole body of [response], null if it has none. */
    fun bytes(response: Response): ByteArray? = response.body?.bytes()

    /** Stream of the body of [response], null if it has none. */
    fun stream(response: Response): InputStream? = response.body?.byteStream()

    fun setAllowRedirects(request: HttpClientManager.RequestBuilder, allow: Boolean) {
        request.allowRedirects = allow
    }

    /** Asks for the bytes from [start] of a file of [length] bytes (a resumed download). */
    fun setRange(request: HttpClientManager.RequestBuilder, start: Long, length: Long) {
        request.builder.header("Range", if (length > 0) "bytes=$start-${length - 1}" else "bytes=$start-")
    }

    /** The error of a failed [response]: its HTTP code and message. */
    fun toErrorResult(response: Response): ErrorResult =
        ErrorResult.create(response.code, "HTTP ${response.code} ${response.message}")
}
