/*
 * Gathers name/value pairs in the order they are added and appends them as a query to a URL.
 */
package o

open class UrlParams {
    private val params = ArrayList<DetailScanner>()

    open val size: Int
        get() = params.size

    internal open fun query(): String {
        return encode(true)
    }

    open fun add(name: String, value: String): UrlParams {
        params.add(DetailScanner(name, value))
        return this
    }

    open fun append(url: String): String {
        requireNotNull(url) { "Cannot append to null URL" }
        val query = query()
        // 63 is '?'. If the URL already has one, '&' joins the new query, so "a?x=1" with b=2
        // becomes "a?x=1&b=2". An empty query leaves the URL unchanged.
        return if (query == "") url else url + (if (url.indexOf(63.toChar()) != -1) "&" else "?") + query
    }

    /**
     * Joins all parameters with '&'.
     */
    private fun encode(plainText: Boolean): String {
        if (params.size == 0) return ""

        val builder = StringBuilder()
        for (i in params.indices) {
            builder.append('&')
            builder.append(params[i].format(plainText))
        }
        // Every pair is preceded by '&', so the first character is dropped.
        return builder.toString().substring(1)
    }
}
