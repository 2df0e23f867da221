package app

import timber.log.Timber

class ReleaseTree : Timber.DebugTree() {
    /**
     * Passes on only messages with a priority above INFO.
     *
     * @param priority log priority
     * @param tag      log tag
     * @param message  log message
     * @param t        exception
     */
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        // Priority 4 is INFO, so VERBOSE, DEBUG and INFO are dropped; WARN and ERROR pass.
        if (priority <= 4) return
        super.log(priority, tag, message, t)
    }
}
