package o

/**
 * Calls [Gate.resetGate] when released.
 */
public class GateReleaser(
    private val gate: Gate,
) : Releasable {

    override fun release() {
        // Each release call resets the gate again.
        gate.resetGate()
    }
}
