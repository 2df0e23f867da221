package o

/**
 * Messages of a finished request shown on a screen.
 */
object ResultMessage {

    /** Message of a request that went well. */
    fun defaultValue(): ErrorResult = ErrorResult.success()
}
