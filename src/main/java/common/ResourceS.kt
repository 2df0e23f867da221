package common

import o.EmptyStateItem

/**
 * State of a step of work shown by a screen: not started ([Idle]), running ([Loading], with what
 * is known so far), done ([Success]) or failed ([Error], with the panel that tells why).
 */
sealed class ResourceS<out T> {

    /** Not started yet. */
    object Idle : ResourceS<Nothing>()

    /** Running; [value] is the progress known so far, null when none. */
    class Loading<out T>(val value: T? = null) : ResourceS<T>()

    /** Done with its result. */
    class Success<out T>(val value: T) : ResourceS<T>()

    /** Failed; [value] is the panel shown instead of the result. */
    class Error(val value: EmptyStateItem) : ResourceS<Nothing>()

    override fun toString(): String = javaClass.simpleName
}
