/*
 * A semaphore queue segment keeps one atomic cell per slot, sized by SemaphoreConfig; when a
 * waiter is cancelled, its cell is set to the taken marker before the base class is told.
 */
package o

import java.util.concurrent.atomic.AtomicReferenceArray

internal class SemaphoreSegment(id: Long, prev: SemaphoreSegment?, pointers: Int) : SegmentBase<SemaphoreSegment>(id, prev, pointers) {
    val cells = AtomicReferenceArray<Any>(SemaphoreConfig.segmentSize())
    /**
     * Matches the length of cells, since both come from segmentSize().
     */
    override val maxSlots: Int
        get() = SemaphoreConfig.segmentSize()

    override fun onCancellation(index: Int, cause: Throwable?, context: CoroutineContext) {
        cells[index] = SemaphoreConfig.takenMarker()
        afterSlotCancelled()
    }

    override fun toString(): String {
        return "SemaphoreSegment[id=$id, hashCode=${hashCode()}]"
    }
}
