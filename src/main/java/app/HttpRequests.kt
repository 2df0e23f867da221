package app

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Plain web requests (OkHttp).
 */
object HttpRequests {

    fun newRequest(url: String): Request.Builder = Request.Builder().url(url)

    /** Runs [request] on a client set up by [setup]. */
    fun executeRequest(request: Request, setup: (OkHttpClient.Builder) -> OkHttpClient.Builder): Response =
            setup(OkHttpClient.Builder()).build().newCall(request).execute()

    fun execute(request: Request, setup: (OkHttpClient.Builder) -> OkHttpClient.Builder): Response =
            executeRequest(request, setup)
}
