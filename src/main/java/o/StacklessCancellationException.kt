package o

import java.util.concurrent.CancellationException

/**
 * Cancellation exception that does not collect a stack trace.
 */
internal class StacklessCancellationException
    : CancellationException() {

    override fun fillInStackTrace(): Throwable {
        // Skips capturing the stack, keeping cancellation throws cheap.
        stackTrace = arrayOf()
        return this
    }
}
