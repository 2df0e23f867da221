/*
 * Unlocks the gate every time it is invoked.
 */
package o

/**
 * @return always true.
 */
internal class GateUnlocker(
    private val gate: Gate,
) : () -> Boolean {

    override fun invoke(): Boolean {
        gate.unlock()
        return true
    }
}
