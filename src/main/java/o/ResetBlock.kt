/*
 * Lets a coroutine suspend until stop or reset is signalled, while handing every unit conversion
 * to the wrapped converter. resetFlags takes the gate and clears both flags; stop or reset then
 * sets its flag and releases the gate, which lets a pending awaitStop resume and report whether it
 * was a stop.
 */
package o

internal class ResetBlock(private val duration: UnitConverter) : AwaitStopScope {
    private var resetRequested = false
    private var stopRequested = false
    private val gate = suspendLock(false)

    fun reset() {
        resetRequested = true
        gate.unlock()
    }

    fun stop() {
        stopRequested = true
        gate.unlock()
    }

    /**
     * Clears the flags only after acquiring the gate, so a later awaitStop has a held gate to wait
     * on.
     */
    suspend fun resetFlags() {
        gate.lock()
        stopRequested = false
        resetRequested = false
    }

    override suspend fun awaitStop(): Boolean {
        // Waits until the gate is released unless a stop or reset already happened.
        if (!stopRequested && !resetRequested) {
            // Unlocking right after locking hands the gate back, so resetFlags can take it again.
            gate.lock()
            gate.unlock()
        }
        // A reset without a stop returns false.
        return stopRequested
    }

    override fun packFloat(f: Float): Long {
        return duration.packFloat(f)
    }

    override fun convertPacked(j: Long): Long {
        return duration.convertPacked(j)
    }

    override fun scaleInt(i: Int): Float {
        return duration.scaleInt(i)
    }

    override fun packScaledFloat(f: Float): Long {
        return duration.packScaledFloat(f)
    }

    override fun scaleFloat(f: Float): Float {
        return duration.scaleFloat(f)
    }

    override fun roundPacked(j: Long): Int {
        return duration.roundPacked(j)
    }

    override fun write(f: Float): Int {
        return duration.write(f)
    }

    override fun unpackToFloat(j: Long): Float {
        return duration.unpackToFloat(j)
    }

    override fun unpackScaled(j: Long): Float {
        return duration.unpackScaled(j)
    }

    override fun convertPackedBack(j: Long): Long {
        return duration.convertPackedBack(j)
    }

    override fun read(): Float {
        return duration.read()
    }

    override fun read(f: Float): Float {
        return duration.read(f)
    }

    override fun write(): Float {
        return duration.write()
    }
}
