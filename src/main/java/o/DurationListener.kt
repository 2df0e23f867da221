/*
 * Signals the gate once for every acknowledgement received, ignoring the ack's contents.
 */
package o

internal class DurationListener(
    private val gate: Gate
) : (Ack) -> Unit {

    override fun invoke(ack: Ack) {
        onDuration(ack)
    }

    private fun onDuration(ack: Ack) {
        gate.signal()
    }
}
