package o

import com.dradenia.locus.core.R

/**
 * Item of the tasks queue: a named piece of work and its state.
 */
open class QueueItem(var name: CharSequence) : SerializableBase() {

    /** Whether the user may remove an item from the tasks list. */
    enum class RemovePolicy {
        /** It may be removed (by a swipe or the list's clear button). */
        ALLOW,
        /** It can't be removed now. */
        DISABLED
    }

    /** Size of an item's row in the tasks list. */
    enum class Size {
        TINY, SMALL, BIG
    }

    /**
     * States of a queued item, with what the tasks list shows of each: the badge [iconRes] in
     * [color] and whether the item may be removed.
     */
    enum class TaskState(val iconRes: Int, val color: Int, val removePolicy: RemovePolicy) {
        /** Added to the queue, not started yet. */
        WAITING(R.drawable.ic_synchronize, 0xFF9E9E9E.toInt(), RemovePolicy.ALLOW),
        /** Running now: the service's worker holds it, so it stays in the list. */
        RUNNING(R.drawable.ic_synchronize, 0xFF1E88E5.toInt(), RemovePolicy.DISABLED),
        /** Stopped, waits to be started again. */
        PAUSED(R.drawable.ic_info, 0xFFFB8C00.toInt(), RemovePolicy.ALLOW),
        /** Done with success. */
        FINISHED_SUCCESS(R.drawable.ic_checkbox_marked, 0xFF43A047.toInt(), RemovePolicy.ALLOW),
        /** Done with an error. */
        FINISHED_FAILED(R.drawable.ic_warning, 0xFFE53935.toInt(), RemovePolicy.ALLOW),
        /** Can't run, its content is not valid. */
        FINISHED_INVALID(R.drawable.ic_cancel, 0xFFE53935.toInt(), RemovePolicy.ALLOW);

        /** Place of the state in the tasks queue's order (lower first). */
        fun rank(): Int = ordinal
    }

    /** Current state. */
    @Volatile
    var state: TaskState = TaskState.WAITING

    /** Same as [name]. */
    val title: CharSequence
        get() = name

    /** Time the item was made (ms). */
    var time: Long = System.currentTimeMillis()

    /** Identification in the tasks queue: an added item replaces a queued one of the same id. */
    private val id: Long = nextId.incrementAndGet()

    fun id(): Long = id

    fun name(): String = name.toString()

    fun state(): TaskState = state

    /** An item without a name is not added to the queue. */
    val isValid: Boolean
        get() = name.isNotEmpty()

    /** Time (ms) after which the item is no longer added to the queue. */
    open fun expiresAt(): Long = Long.MAX_VALUE

    /** Order among items of the same state: a higher priority comes first. */
    open fun priority(): Int = 0

    /** Called when the item leaves the queue. */
    open fun onRemoved() {
    }

    override fun getVersion(): Int = 1

    override fun writeObject(w: ByteWriter) {
        w.writeString(name.toString())
        w.writeString(state.name)
        w.writeLong(time)
    }

    override fun readObject(version: Int, r: ByteReader) {
        name = r.readString()
        state = TaskState.valueOf(r.readString())
        time = r.readLong()
    }

    override fun toString(): String = "${javaClass.simpleName}[$name, $state]"

    private companion object {
        val nextId = java.util.concurrent.atomic.AtomicLong()
    }
}
