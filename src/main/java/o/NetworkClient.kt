package o

import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.Response

/** HTTP calls of the app, through the one client ([HttpClientProvider]). */
object NetworkClient {

    /** GET request of [url]. */
    fun newRequest(url: HttpUrl): Request = Request.Builder().url(url).build()

    /** Runs [request] and waits for its response; the caller closes it. */
    fun execute(request: Request): Response = HttpClientProvider.client.newCall(request).execute()
}
