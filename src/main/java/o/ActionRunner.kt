package o

/**
 * @return always true.
 */
internal class ActionRunner(
    private val gate: Gate,
) : () -> Boolean {

    override fun invoke(): Boolean {
        gate.open()
        // The result of open() is never checked.
        return true
    }
}
