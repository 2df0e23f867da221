package o

import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.Response

/** HTTP calls of the app, through the one client ([HttpClientProvider]). */
object NetworkClient {

    /** Endpoints the app has called, as their callers named them (for the logs). */
    private val urls = java.util.Collections.synchronizedSet(LinkedHashSet<String>())

    /** Notes [url] as an endpoint the app calls. */
    fun registerUrl(url: String) {
        urls.add(url)
    }

    /** GET request of [url]. */
    fun newRequest(url: HttpUrl): Request = Request.Builder().url(url).build()

    /** Runs [request] and waits for its response; the caller closes it. */
    fun execute(request: Request): Response = HttpClientProvider.client.newCall(request).execute()
}
