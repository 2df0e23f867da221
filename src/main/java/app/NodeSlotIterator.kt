package app

internal abstract class NodeSlotIterator<K, V, T> : Iterator<T> {
    /** The buffer in which the key-value pairs are placed. */
    private var slots: Array<Any?> = MapNode.EMPTY.buffer

    /** The number of slots of the [slots] buffer to iterate. */
    private var size: Int = 0

    /** The index of the current slot. */
    private var pos: Int = 0

    /** The buffer in which the key-value pairs are placed. */
    protected fun slotArray(): Array<Any?> = slots

    /** The index of the current slot. */
    protected fun position(): Int = pos

    /** Sets the index of the current slot. */
    protected fun setPosition(position: Int) {
        pos = position
    }

    /** Resets the state of the iterator to iterate the [size] slots of the [slots] array starting with the given index. */
    fun reset(slots: Array<Any?>, size: Int, position: Int) {
        this.slots = slots
        this.size = size
        this.pos = position
    }

    /** Resets the state of the iterator to iterate the [size] slots of the [slots] array. */
    fun reset(slots: Array<Any?>, size: Int) {
        reset(slots, size, 0)
    }

    /**
     * Pair mode: slots holds keys and values side by side, so each entry takes two slots.
     */
    fun hasMoreSlots(): Boolean = pos < size

    fun key(): K {
        hasMoreSlots()

        @Suppress("UNCHECKED_CAST")
        return slots[pos] as K
    }

    fun skipPair() {
        hasMoreSlots()
        // Skips both the key slot and its value slot.
        pos += 2
    }

    fun hasMoreEntries(): Boolean {
        // Entry mode: the whole array is walked, one node per slot, ignoring size.
        return pos < slots.size
    }

    fun entry(): MapNode<out K, out V> {
        hasMoreEntries()

        @Suppress("UNCHECKED_CAST")
        return slots[pos] as MapNode<out K, out V>
    }

    fun advance() {
        hasMoreEntries()
        pos++
    }

    /**
     * Only pair mode is reflected here; entry-mode progress is read through hasMoreEntries.
     */
    override fun hasNext(): Boolean = hasMoreSlots()
}
