package app

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.Closeable
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * HTTP requests of the app to its servers (GET of a file, POST of a packet), over OkHttp.
 */
object HttpFetcher {

    internal val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build()
    }

    /** GET of [url]; the answer is read later from the returned response, which must be closed. */
    @Throws(IOException::class)
    fun fetch(url: String): Response =
        Response(client.newCall(Request.Builder().url(url).get().build()).execute())
}

/** Answer of a server to a request. */
class Response(private val response: okhttp3.Response) : Closeable {

    /** True for an answer 200 (OK) to 299. */
    val isOk: Boolean
        get() = response.isSuccessful

    /** Status code of the answer. */
    fun code(): Int = response.code

    /** Status message of the answer. */
    fun message(): String = response.message

    /** Body of the answer, `null` without one. */
    fun body(): ByteArray? = response.body?.bytes()

    override fun close() = response.close()
}

/** Method of an HTTP request. */
enum class HttpMethod { GET, POST }

/** Result of a request made by [HttpRequestBuilder]. */
class HttpResult(private val response: Response?, private val noConnection: Boolean) : Closeable {

    private val bytes: ByteArray by lazy { response?.body() ?: ByteArray(0) }

    fun isSuccessful(): Boolean = response?.isOk == true

    /** True if the server could not be reached at all. */
    fun isNoConnection(): Boolean = noConnection

    fun code(): Int = response?.code() ?: 0

    fun body(): ByteArray = bytes

    /** Body of the answer as a stream. */
    fun bodyStream(): java.io.InputStream? = bytes.inputStream()

    /** The failed answer as an error result of its status code. */
    fun toErrorResult(): o.ErrorResult = o.ErrorResult.create(code(), if (noConnection) "no connection" else "HTTP ${code()}")

    override fun close() {
        response?.close()
    }
}

/**
 * One request to a server: [method] on [url], with a body of [setContentType]; [setFlag] asks the
 * server not to keep the request in its logs (header "X-No-Log").
 */
class HttpRequestBuilder(private val method: HttpMethod, private val url: String) {

    private var contentType = "application/octet-stream"
    private var body: ByteArray = ByteArray(0)
    private var flag = false

    fun setContentType(type: String) {
        contentType = type
    }

    fun setBody(data: ByteArray) {
        body = data
    }

    fun setFlag(value: Boolean) {
        flag = value
    }

    /** Sends the request; a server that can't be reached gives a result without connection. */
    fun execute(): HttpResult {
        val builder = Request.Builder().url(url)
        if (method == HttpMethod.POST) {
            builder.post(body.toRequestBody(contentType.toMediaTypeOrNull()))
        } else {
            builder.get()
        }
        if (flag) {
            builder.header("X-No-Log", "1")
        }
        return try {
            HttpResult(Response(HttpFetcher.client.newCall(builder.build()).execute()), false)
        } catch (e: IOException) {
            HttpResult(null, true)
        }
    }
}
