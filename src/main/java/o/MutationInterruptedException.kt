/*
 * A cancellation exception that skips stack trace capture, leaving its trace empty.
 */
package o

import java.util.concurrent.CancellationException

internal class MutationInterruptedException: CancellationException("Mutation interrupted") {
    override fun fillInStackTrace(): Throwable {
        stackTrace = emptyArray()
        return this
    }
}
