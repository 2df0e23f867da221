package o

/**
 * Checks of states that must hold; a failed one stops the caller.
 */
object Checks {

    /**
     * The state the caller needs does not hold: throws [IllegalStateException] with [message].
     */
    @JvmStatic
    fun fail(message: String): Nothing {
        throw IllegalStateException(message)
    }
}
