package app

import androidx.compose.runtime.State

/**
 * States whose value never changes.
 */
object ConstantValues {

    /** A state that always holds [value]. */
    class Constant<T>(override val value: T) : State<T>

    private val falseConstant = Constant(false)

    /** The state that always holds false. */
    fun falseValue(): State<Boolean> = falseConstant
}
