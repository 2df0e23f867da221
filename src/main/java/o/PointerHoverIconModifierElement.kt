package o

import java.util.concurrent.CancellationException

/**
 * Cancellation thrown when a mutation is interrupted.
 */
internal class PointerHoverIconModifierElement : CancellationException("Mutation interrupted") {
    // no stack trace is kept
    override fun fillInStackTrace() = apply { stackTrace = emptyArray() }
}
