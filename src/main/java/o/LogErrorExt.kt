package o

import app.Logger4

/**
 * Logs this throwable as an error with [msg].
 */
fun Throwable.logError(msg: String) {
    Logger4.e(this, msg)
}

/** Same as [logError]. */
fun Throwable.log(msg: String) = logError(msg)

/** Logs [throwable] as an error with [msg] (as [Throwable.logError]). */
@JvmName("logErrorOf")
fun logError(throwable: Throwable, msg: String) = throwable.logError(msg)
