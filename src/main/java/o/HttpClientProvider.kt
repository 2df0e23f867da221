package o

import okhttp3.OkHttpClient

/**
 * The HTTP client shared by the app's Retrofit services; one per process, built on first use.
 */
object HttpClientProvider {

    val client: OkHttpClient by lazy { OkHttpClient() }
}
