package o

import java.util.concurrent.CancellationException

/**
 * Shared cancellation exception that skips filling in its stack trace.
 */
internal object StacklessCancellationException : CancellationException() {
    /**
     * Throwable calls this once when the singleton is built. Clearing it keeps that one site's
     * trace off every later throw.
     */
    override fun fillInStackTrace(): Throwable {
        stackTrace = emptyArray()
        return this
    }
}
