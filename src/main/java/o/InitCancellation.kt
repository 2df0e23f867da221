package o

import java.util.concurrent.CancellationException

/**
 * Cancellation that carries an index and a [Slot].
 */
internal class InitCancellation(val index: Int, val adapter: Slot<Float, SlotValue>) :
    CancellationException()
