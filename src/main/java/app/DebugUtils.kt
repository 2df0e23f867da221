package app

import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import java.net.HttpURLConnection
import o.LogCategory
import o.LogFormatter
import o.LogLevel

/**
 * Object class used for simple
 * debug writes.
 */
object DebugUtils {

    /**
     * Print data in the provided [JsonData] object.
     * @param data the data to dump
     */
    fun logJson(data: JsonData?) {
        // check if data is valid
        if (data == null || data.size() == 0) {
            logDebug { "print($data), empty!" }
            return
        }

        // print keys
        logDebug { "print($data)" }
        for (key in data.keySet()) {
            val value = data[key]
            logDebug { "  key:$key, value:$value" }
        }
    }

    /**
     * Debug print content of given intent.
     *
     * @param intent `Intent` instance to print
     */
    fun printIntent(intent: Intent?) {
        // The Exception is built on every call, even with debug level off, and serves only to put
        // the caller's stack trace in the log.
        logDebug(Exception()) { "printIntent($intent)" }
        if (intent == null) {
            logDebug { " intent is null" }
            return
        }

        // print core content
        logDebug { " getAction:" + intent.action }
        logDebug { " getType:" + intent.type }
        logDebug { " getPackage:" + intent.`package` }
        logDebug { " getScheme:" + intent.scheme }
        logDebug { " getDataString:" + intent.dataString }
        logDebug { " getData:" + intent.data }

        // print extras
        logDebug { " Extras" }
        val b = intent.extras
        // Extras may be null, so only the " Extras" header is written for an intent without them.
        if (b?.keySet() == null) {
            return
        }
        for (key in b.keySet()) {
            logDebug { " key:$key, value:" + b[key] }
        }
    }

    /**
     * Function converts given Bundle into a simple string.
     * @param bundle instance to be read
     * @return built string output
     */
    fun bundleToString(bundle: Bundle?): String {
        if (bundle == null) {
            return "null"
        }
        val builder = StringBuilder("[")
        for (key in bundle.keySet()) {
            // The builder starts with "[", so a length above 1 means an entry is already present.
            // For {a=1, b=2} this gives "[a: 1, b: 2]", and an empty bundle gives "[]".
            if (builder.length > 1) {
                builder.append(", ")
            }
            builder.append(key).append(": ").append(bundle[key])
        }
        builder.append("]")
        return builder.toString()
    }

    /**
     * Provide string value of touch event.
     * @param ev touch event to be read
     * @return string representation of touch event
     */
    fun motionEventToString(ev: MotionEvent): String {
        var action = ev.action.toString()
        // The mask strips the pointer index bits. Unlisted actions keep the raw, unmasked number
        // set above.
        when (ev.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> action = "DOWN"
            MotionEvent.ACTION_UP -> action = "UP"
            MotionEvent.ACTION_POINTER_DOWN -> action = "POINTER_DOWN"
            MotionEvent.ACTION_POINTER_UP -> action = "POINTER_UP"
            MotionEvent.ACTION_MOVE -> action = "MOVE"
            MotionEvent.ACTION_SCROLL -> action = "SCROLL"
        }
        return "MotionEvent [action:" + action + ", time:" + ev.eventTime + "]"
    }

    /**
     * Print whole content of given `Bundle`.
     *
     * @param data bundle with data to be log
     * @param title optional title for list
     * @return parsed bundle
     */
    fun formatBundle(data: Bundle, title: String? = null): String {
        val sb = StringBuilder()

        // add title
        if (title != null && !title.isBlank()) {
            sb.append("  $title")
        }

        // add content
        for (key in data.keySet()) {
            // add new line
            if (sb.isNotEmpty()) {
                sb.append("\n")
            }

            // add new bundle content
            sb.append("    key: ").append(key).append(", value: ").append(data[key])
                .append(", type: ").append(data[key]?.javaClass)
        }
        return sb.toString()
    }

    /**
     * log HTTP connection request (outgoing) data
     * @param uc             `HttpURLConnection` instance
     * @param addData        flag written as request body info
     */
    fun logRequest(uc: HttpURLConnection?, addData: Boolean) {
        // With HTTP verbose logging off, nothing is written, not even the header line.
        if (!DebugSettings.isVerbose_HTTP) {
            return
        }
        logVerbose { " --- REQUEST --- " }

        // check availability of connection
        if (uc == null) {
            logVerbose { " connection not defined" }
            return
        }

        // write basic info
        logVerbose { "  " + uc.requestMethod + " : " + uc.url }
        // Only the flag is written, never the body itself.
        logVerbose { "  body:$addData" }

        // write headers
        val headers = uc.requestProperties
        logHeaders(headers)
    }

    /**
     * Write info about `HttpURLConnection` response.
     * @param uc          `HttpURLConnection` instance
     * @param respCode    connection response code
     */
    fun logResponse(uc: HttpURLConnection?, respCode: Int) {
        if (!DebugSettings.isVerbose_HTTP) {
            return
        }
        logVerbose { " --- RESPONSE --- " }

        // check availability of connection
        if (uc == null) {
            logVerbose { " connection not defined" }
            return
        }

        // write basic info
        logVerbose { " code:$respCode" }

        // write headers
        val headers = uc.headerFields
        logHeaders(headers)
    }

    /**
     * Simple method for debug print of headers.
     * @param headers map of headers
     */
    private fun logHeaders(headers: Map<String, List<String>>) {
        for (key in headers.keys) {
            // The key comes from this map's own key set, so the lookup finds its list.
            val values = headers[key]!!
            val sb = StringBuilder()
            for (i in values.indices) {
                sb.append(values[i])
                // Values are joined with ";" and no trailing separator, so ["a", "b"] gives "a;b"
                // and an empty list gives "".
                if (i < values.size - 1) {
                    sb.append(";")
                }
            }
            logVerbose { "  params - key:$key, values:$sb" }
        }
    }

    // writes message on debug level, message is built only if the level is enabled
    private inline fun logDebug(ex: Throwable? = null, msg: () -> String) {
        val logger = LogCategory.default
        // A level passes when its priority is at or above the logger's minimum.
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(ex, LogFormatter.format(logger, null), msg())
        }
    }

    // writes message on verbose level, message is built only if the level is enabled
    private inline fun logVerbose(msg: () -> String) {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.VERBOSE.priority) {
            Logger4.v(LogFormatter.format(logger, null), msg())
        }
    }
}
