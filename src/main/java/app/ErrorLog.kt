package app

/**
 * Log of errors met while the app runs; entries go to the app's log through [Logger4].
 */
object ErrorLog {

    /**
     * Log an error [msg] under [tag], with its cause [e].
     */
    @JvmStatic
    fun error(tag: String, msg: String, e: Throwable?) {
        Logger4.e(e, tag, msg)
    }
}
