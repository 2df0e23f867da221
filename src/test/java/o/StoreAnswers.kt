package o

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Collections

/**
 * A store server on this machine at the store's address (port 8185 of "los_uri_store") that gives
 * the answers a test sets for the ends of request paths ([answer]; HTTP status and body) and
 * keeps the paths (with their query) it was asked for. A path without an answer gets an HTTP 404.
 */
class StoreAnswers : AutoCloseable {

    private val answers = Collections.synchronizedMap(LinkedHashMap<String, Pair<Int, String>>())

    /** Paths asked for, with their query ("path?query"), in order. */
    val asked: MutableList<String> = Collections.synchronizedList(mutableListOf())

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 8185), 0).apply {
        createContext("/") { exchange ->
            exchange.requestBody.use { it.readBytes() }
            val uri = exchange.requestURI
            asked.add(uri.path + (uri.rawQuery?.let { "?$it" } ?: ""))
            val answer = synchronized(answers) { answers.entries.firstOrNull { uri.path.endsWith(it.key) }?.value }
                ?: (404 to "")
            val bytes = answer.second.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(answer.first, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }

    /** Answers requests to paths ending with [pathEnd] with [body] (HTTP [status]). */
    fun answer(pathEnd: String, body: String, status: Int = 200): StoreAnswers {
        answers[pathEnd] = status to body
        return this
    }

    /** Paths asked for that end with [pathEnd]. */
    fun askedFor(pathEnd: String): List<String> = asked.toList().filter { it.substringBefore('?').endsWith(pathEnd) }

    override fun close() = server.stop(0)

    companion object {
        const val OK = """{"code":20001,"message":""}"""

        /** A response of the store with the status [code] and [message] and nothing else. */
        fun status(code: Int, message: String) = """{"responseStatus":{"code":$code,"message":"$message"}}"""

        const val PROFILE = "/store/rest/users/profile"
        const val IN_APP_ITEMS = "/store/rest/v3/inapp/items"
        const val PREMIUM_ITEMS = "/store/rest/premium/items"
        const val PRODUCT_DETAILS = "/store/rest/premium/paygate/store/products"
        const val VOUCHER_DETAIL = "/store/rest/vouchers/detail"
        const val VOUCHER_CONSUME = "/store/rest/vouchers/consume"

        /** The profile of a user who has bought nothing. */
        const val EMPTY_PROFILE = """{"responseStatus":$OK,"userProfile":{"dradeniaUUID":"00000000-0000-0000-0000-000000000000",
            "loCoins":0,"remainingWelcomePresents":0,"encryptKey":"","availableItems":[],"premiumSubscriptions":[]}}"""
    }
}
