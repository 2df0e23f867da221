package app

/**
 * Log of the application's start messages.
 */
object AppLog {

    // set once the log is ready
    @Volatile
    private var ready = false

    /**
     * Prepare the log.
     */
    fun init() {
        ready = true
    }

    /**
     * Shared instance.
     */
    fun getInstance(): AppLog = this

    fun get(): AppLog = this

    /**
     * Write a message to the log; messages before [init] are dropped.
     */
    fun log(msg: String) {
        if (ready) {
            Logger4.i("AppLog", msg)
        }
    }

    /** Write the error [e] with [msg] to the log. */
    fun le(e: Throwable, msg: String) {
        Logger4.e(e, "AppLog", msg)
    }
}
