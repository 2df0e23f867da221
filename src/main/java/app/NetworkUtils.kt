package app
import o.AppInfo
import o.ResourceUtils
import o.AppContext
import o.StringUtils
import java.net.URLEncoder

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebView
import com.dradenia.android.library.core.R
import com.dradenia.android.library.core.utils.exceptions.InvalidResultException
import retrofit2.HttpException
import java.io.IOException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import o.LogCategory
import o.LogFormatter
import o.LogLevel
import o.ErrorResult

/**
 * The connectivity checks read the system service on every call, while the User-Agent strings are
 * built once per process.
 */
object NetworkUtils {

    /**
     * @return User-Agent value for HTTP requests.
     */
    fun userAgent(): String {
        return userAgentLazy
    }

    /**
     * @return User-Agent value for HTTP requests (with "D" suffix on the prefix).
     */
    fun userAgentD(): String {
        return userAgentLazyD
    }

    /**
     * User-Agent value in format: prefix/versionName/versionCode (manufacturer,model,sdk).
     */
    private val userAgentLazy: String by lazy {
        decorate("${AppInfo.appName()}")
    }
    /**
     * The "D" goes onto the prefix before the first "/", giving for example "<prefix>D/1.2/34
     * (manufacturer,model,30)".
     */
    private val userAgentLazyD: String by lazy {
        decorate("${AppInfo.appName()}D")
    }

    private fun decorate(prefix: String) = "$prefix/${AppInfo.versionName()}/${AppInfo.versionCode()} " +
            "(${Build.MANUFACTURER},${Build.MODEL},${Build.VERSION.SDK_INT})"

    /**
     * Check if current device is connected online.
     *
     * @return `true` if application is connected online.
     */
    /** Same as [isOnline]. */
    fun isNetworkAvailable(): Boolean = isOnline()

    fun isOnline(): Boolean {
        try {
            // A null service fails the !!, and like any other exception here it is logged and
            // reported as offline.
            val cm = AppContext.context.getSystemService(Context.CONNECTIVITY_SERVICE)!! as ConnectivityManager
            val ni = cm.activeNetworkInfo
            // A network that is still connecting counts as online. isConnectedWifi requires a
            // completed connection.
            return ni != null && ni.isConnectedOrConnecting
        } catch (e: Exception) {
            val config = LogCategory.default
            if (config.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(config, null), "isOnline()")
            }
            return false
        }

    }

    /**
     * Check if "Wi-Fi" is connected.
     *
     * @return `true` if "Wi-Fi" is connected.
     */
    fun isConnectedWifi(): Boolean {
        try {
            val cm = AppContext.context.getSystemService(Context.CONNECTIVITY_SERVICE)!! as ConnectivityManager
            val ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
            // Only a fully connected Wi-Fi network counts. Any exception falls through to the
            // false below.
            return ni != null && ni.isConnected
        } catch (e: Exception) {
            val config = LogCategory.default
            if (config.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(config, null), "isConnectedWifi()")
            }
        }

        return false
    }

    /**
     * Get all supported result codes with listed input information.
     *
     * @param e exception from some unsuccessful task.
     * @return supported result code.
     */
    fun errorCode(e: Exception): Int {
        // check if we are offline
        if (!isOnline()) {
            // The offline check runs first, so while offline every exception maps to this code,
            // even an HttpException. Connectivity is queried again on each call. Only an
            // IOException whose message is exactly "Canceled" counts as cancelled. An
            // HttpException returns its HTTP status, which shares the value space with the fixed
            // codes.
            return 10099
        } else if (e is SocketTimeoutException || e is SocketException) {
            // connection timeout
            return 10102
        } else if (e is UnknownHostException) {
            // connection can't be established
            return 10103
        } else if (e is IOException && "Canceled" == e.message) {
            // request was canceled
            return 10098
        } else if (e is HttpException) {
            // there is a server problem. We need to return specific code
            return e.code()
        }
        // unknown problem
        return 10100
    }

    /**
     * Generate standard `ErrorResult` from general exception.
     *
     * @param e exception.
     * @return formatted `ErrorResult`.
     */
    fun getHttpResultFromException(e: Exception): ErrorResult {
        // The log line calls errorCode, so connectivity is queried here and again below when the
        // result is built.
        val config = LogCategory.default
        if (config.minPriority.priority <= LogLevel.WARN.priority) {
            Logger4.w(e, LogFormatter.format(config, null),
                    "getHttpResultFromException($e), generated code: " + errorCode(e))
        }

        // check if we have already HttpResult exception, if yes, return it
        if (e is InvalidResultException) {
            // A ready result is returned as it is, without the message and icon assigned below.
            return e.result
        }
        // prepare initial result
        val result = ErrorResult(errorCode(e), Logger4.callerTag(1))
        result.cause = e

        // assign message
        if (result.code == 10099) {
            result.message = ResourceUtils.getString(R.string.problem_with_internet_connection) +
                    "\n\n" +
                    ResourceUtils.getString(R.string.check_connection_or_try_again_later)
        } else if (result.code == 10100) {
            result.message = ResourceUtils.getString(R.string.problem_internet_unknown)
        } else if (result.code == 10102) {
            result.message = ResourceUtils.getString(R.string.problem_on_remote_server)
        } else if (result.code == 10103) {
            result.message = ResourceUtils.getString(R.string.check_connection_or_try_again_later)
        } else if (result.code == 401) {
            // This check comes before the generic HttpException branch, so a 401 always gets the
            // fixed text instead of a server message.
            result.message = ResourceUtils.getString(R.string.problem_http_401)
        } else if (e is HttpException) {
            // try to get assigned message. Otherwise assign just basic message
            var message: String? = null
            // An HttpException with any other code uses a message from its response when one is
            // present. Otherwise it uses the exception's own message.
            val errorBody = e.response()
            if (errorBody != null) {
                message = errorBody.errorBody()?.string()
            }
            result.message = message ?: e.message()
        } else {
            // Codes without a branch, such as the cancellation code, get no message; only a debug
            // line is logged.
            val debugConfig = LogCategory.default
            if (debugConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(debugConfig, null),
                        "getHttpResultFromException($e), problem with generating message")
            }
        }

        // assign icon ID
        result.icon = R.drawable.ill_error

        // Every newly built result carries the error icon, whatever its code.
        return result
    }

    /**
     * Clear all web data from all possible background components, that may
     * allow access to server without login process.
     *
     * @param webView web view display where necessary to cleaning.
     */
    fun clearWebData(webView: WebView?) {
        // first clear all cookies
        CookieSyncManager.createInstance(AppContext.context)
        // Cookies are removed even when webView is null. The call only starts the removal and does
        // not wait for it to finish.
        CookieManager.getInstance().removeAllCookies(null)

        // History, form data and cache are cleared only when a view is passed.
        if (webView != null) {
            // after it clear history
            webView.clearHistory()
            // also clear stored form data
            webView.clearFormData()
            // and cache (both on disk and RAM)
            webView.clearCache(true)
        }
    }

    /*******************************************************************************************
     * URI UTILS
     ******************************************************************************************/


    /**
     * Convert URL that uses one of `locus-` or `kimaps-` prefixed protocols to the standard
     * one. Part after "://" is taken and the first "/" in it is replaced by "://".
     *
     * @param url URL address to convert.
     * @return URL validated version address with right protocol.
     */
    fun createValidUrlFromLocusProtocol(url: String?): String? {
        // Null or empty input is logged and returned unchanged.
        if (url == null || url.length == 0) {
            Logger4.i(Logger4.callerTag(-1), "createValidUrlFromLocusProtocol(" + url + "), " +
                    "invalid URL")
            return url
        }
        // try to find locations of protocol separators
        val idx1 = url.indexOf("://")
        val idx2 = url.indexOf("/", idx1 + 3)

        // The prefix check is case-sensitive and looks only at the start of the string.
        var isValidUrl = url.startsWith("locus-") || url.startsWith("kimaps-")
        // Requires at least one character before "://".
        isValidUrl = isValidUrl and (idx1 > 0)
        isValidUrl = isValidUrl and (idx2 > 0)

        // check if we have some valid URL
        if (isValidUrl) {
            // convert to standard protocol
            return url.substring(idx1 + 3).replaceFirst("/", "://")
        }
        // Anything failing the checks above is logged and returned as given.
        Logger4.i(Logger4.callerTag(-1), "createValidUrlFromLocusProtocol(" + url + "), " +
                "URL is not Locus protocol")
        return url
    }

    /**
     * Convert input URL to url, where parameters are encoded.
     *
     * @param url URL to encode.
     * @return valid encoded URL.
     */
    fun encodeUrl(url: String?): String {
        // Any exception while building is logged and yields "", the same result as null or empty
        // input.
        try {
            if (url != null && url.length != 0) {
                // check if URL contains at least one parameter
                if (url.indexOf("?") == -1) {
                    // Without a "?" nothing is encoded, and the URL comes back unchanged.
                    return url
                }

                val sb = StringBuilder()
                val list = StringUtils.split(url, "=")
                // The part before the first "=" (path and first key) is copied without encoding.
                sb.append(list.get(0)).append("=")
                for (i in 1 until list.size) {
                    val line = list.get(i)
                    // Text up to the next "&" is a value and gets encoded. From "&" on, the next
                    // key is copied and followed by "=". For example, "a?x=b c&y=d" becomes "a?x="
                    // + encode("b c") + "&y=" + encode("d").
                    val idx = line.indexOf("&")
                    if (idx == -1) {
                        sb.append(URLEncoder.encode(line, "UTF-8"))
                    } else {
                        sb.append(URLEncoder.encode(line.substring(0, idx), "UTF-8"))
                        sb.append(line.substring(idx)).append("=")
                    }
                }
                return sb.toString()
            }
        } catch (e: Exception) {
            Logger4.e(e, "encodeUrl($url)")
        }

        return ""
    }
}
