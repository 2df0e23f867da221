package o

import app.Logger4

/**
 * Reports errors: logs them and tells the user that something failed.
 */
object ErrorReporter {

    @JvmStatic
    fun report(e: Throwable?) {
        Logger4.e(e, "ErrorReporter", "report()")
        ErrorLogger.report()
    }

    /** Reports [e] with [message] telling where it happened. */
    @JvmStatic
    fun report(e: Throwable?, message: String) {
        Logger4.e(e, "ErrorReporter", message)
        ErrorLogger.report()
    }

    /** Reports a failure known only by its [message]. */
    @JvmStatic
    fun report(message: String) = log(message)

    /** Logs a warning [message] of [tag], not shown to the user. */
    @JvmStatic
    fun warn(tag: String, message: String) {
        Logger4.w(tag, message)
    }

    /** This reporter (the call form some callers use). */
    @JvmStatic
    fun getInstance(): ErrorReporter = this

    /** Same as [getInstance]. */
    fun get(): ErrorReporter = this

    /** Reports [e] with the values that [params] puts into its report. */
    fun report(e: Throwable, params: (ReportBuilder) -> Unit) {
        val builder = ReportBuilder()
        params(builder)
        report(e, "report(), ${builder.values}")
    }

    /** The values of a report, by name. */
    class ReportBuilder {
        val values = LinkedHashMap<String, Any?>()
        fun putString(name: String, value: String?) { values[name] = value }
        fun putBoolean(name: String, value: Boolean) { values[name] = value }
    }

    /**
     * Reports a failure of [tag] known by its [message], with the values [params] puts (name,
     * value) added to the message.
     */
    fun report(tag: String, message: String, params: (HashMap<String, Any?>) -> Unit) {
        val values = HashMap<String, Any?>()
        params(values)
        log("$tag: $message $values")
    }

    /** Reports a failure known only by its [message]. */
    @JvmStatic
    fun log(message: String) {
        Logger4.e(null, "ErrorReporter", message)
        ErrorLogger.report()
    }

    /** Log [message] of [tag], with the cause [e] if there is one. */
    fun log(tag: String, message: String, e: Throwable?) {
        if (e != null) report(e, "$tag: $message") else log("$tag: $message")
    }

    /** Reports a problem found at place [code]. */
    fun report(code: Int, message: String) = log("$code: $message")
}
