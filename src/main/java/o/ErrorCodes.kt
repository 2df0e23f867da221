package o

/**
 * Error codes of failures (written from the calls of [ProjectImportController]).
 */
object ErrorCodes {

    /** Code of the failure [e]: -1, the general failure (no finer codes are known here). */
    fun codeOf(e: Throwable): Int = -1
}
