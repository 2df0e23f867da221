package app

/**
 * How a target is reset, and which results it applies to.
 */
interface ResetStrategy {

    /** What a strategy resets. */
    interface Target {
        fun clear()
    }

    fun apply(parameters: Target)

    fun matches(bundle: Any, result: Any): Boolean
}
