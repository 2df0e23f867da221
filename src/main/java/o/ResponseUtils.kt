package o

import okhttp3.Response

/** Reading of HTTP responses. */
object ResponseUtils {

    /** Body of [response] (read and closed), `null` without one. */
    fun bodyBytes(response: Response): ByteArray? = response.use { it.body?.bytes() }

    /** Status of [response] for logs, such as "404 Not Found". */
    fun describe(response: Response): String = "${response.code} ${response.message}"
}
