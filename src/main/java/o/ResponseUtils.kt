package o

import okhttp3.Response

/** Reading of HTTP responses. */
object ResponseUtils {

    /** Body of [response] (read and closed), `null` without one. */
    fun bodyBytes(response: Response): ByteArray? = response.use { it.body?.bytes() }

    /** Body of the app's [response] (see app.HttpFetcher), `null` without one. */
    fun body(response: app.Response): ByteArray? = response.body()

    /** Error telling the status of the app's [response], such as "404 Not Found". */
    fun error(response: app.Response): ErrorResult =
        ErrorResult.create(response.code(), "${response.code()} ${response.message()}")

    /** Status of [response] for logs, such as "404 Not Found". */
    fun describe(response: Response): String = "${response.code} ${response.message}"
}
