/*
 * Signals a pointer input reset as a CancellationException without a stack trace.
 */
package app

import java.util.concurrent.CancellationException

internal class PointerInputResetException : CancellationException("Pointer input was reset") {
    override fun fillInStackTrace(): Throwable {
        stackTrace = emptyArray()
        return this
    }
}
