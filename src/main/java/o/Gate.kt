package o

import java.util.concurrent.atomic.AtomicBoolean

/**
 * A gate that stays locked until [unlock] is called; [resetGate] locks it again.
 */
class Gate {

    private val unlocked = AtomicBoolean(false)

    /**
     * Unlock the gate.
     * @return true if this call unlocked it, false if it was unlocked already
     */
    fun unlock(): Boolean = unlocked.compareAndSet(false, true)

    /**
     * Close (lock) the gate.
     * @return true if this call locked it, false if it was locked already
     */
    fun close(): Boolean = unlocked.compareAndSet(true, false)

    /**
     * Lock the gate again.
     */
    fun resetGate() {
        unlocked.set(false)
    }
}
