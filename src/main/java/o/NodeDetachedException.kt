package o

import java.util.concurrent.CancellationException

/**
 * Because it is a CancellationException, coroutine code treats it as normal cancellation, not
 * failure.
 */
internal class NodeDetachedException : CancellationException("The Modifier.Node was detached") {
    // No stack trace is recorded for this exception.
    override fun fillInStackTrace(): Throwable {
        setStackTrace(emptyArray())
        return this
    }
}
