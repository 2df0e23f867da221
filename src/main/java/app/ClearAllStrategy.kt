package app

/**
 * Strategy that clears given target and matches nothing.
 */
object ClearAllStrategy : ResetStrategy {

    override fun apply(parameters: ResetStrategy.Target) {
        parameters.clear()
    }

    /**
     * Always false, whatever the arguments.
     */
    override fun matches(bundle: Any, result: Any): Boolean {
        return false
    }
}
