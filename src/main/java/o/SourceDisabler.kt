/*
 * Closes the gate every time it is invoked.
 */
package o

/**
 * @return always true.
 */
internal class SourceDisabler(
    private val gate: Gate,
) : () -> Boolean {

    override fun invoke(): Boolean {
        gate.close()
        return true
    }
}
