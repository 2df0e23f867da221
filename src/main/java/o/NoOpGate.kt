package o

/**
 * Function that ignores its argument and does nothing.
 */
internal object NoOpGate : (Any?) -> Unit {

    /**
     * Accepts any value, including null, with no side effects.
     */
    override fun invoke(value: Any?) = Unit
}
