/*
 * Stores key-value pairs in an open-addressed table whose slots each have one control byte, packed
 * eight per long in `control`, beside parallel `keys` and `values` arrays. Lookups load eight
 * control bytes at a time, test every candidate slot whose byte matches the low seven hash bits,
 * and stop at the first group holding an empty byte. A byte of 0x80 marks an empty slot, 0xFE a
 * removed one, 0xFF the sentinel after the last slot, and a value below 0x80 a full slot.
 * Insertion through `insertIndex` can call `grow`, which rebuilds the arrays through `resize` and
 * `initialize`.
 */
package o

import kotlin.math.max

class ObjectHashMap<K, V> (initialCapacity: Int = 6) : BaseHashMap<K, V>() {

    /**
     * Number of entries that can be added to reach the maximum load
     * expected for the current [capacity]. When this reaches 0, a resize is required.
     */
    private var growthLeft = 0

    init {
        if (initialCapacity < 0) {
            throw IllegalArgumentException("Capacity must be a positive value.")
        }
        initialize(HashSizes.capacityFor(initialCapacity))
    }

    private fun initialize(requestedCapacity: Int) {
        capacity = if (requestedCapacity > 0) {
            // The capacity is used as a bit mask (`h1 and capacity`), and it is never below 7, so
            // `capacity and 7` is always 7.
            max(7, HashSizes.roundUp(requestedCapacity))
        } else {
            0
        }
        allocateControl(capacity)
        keys = arrayOfNulls(capacity)
        values = arrayOfNulls(capacity)
    }

    private fun allocateControl(newCapacity: Int) {
        control = if (newCapacity == 0) {
            HashSizes.EMPTY_CONTROL
        } else {
            // one control byte per slot, plus the sentinel and a cloned group, rounded up to whole longs
            LongArray(newCapacity.inc().plus(7).plus(7).and(7.inv()) shr 3).apply {
                ObjectArrayUtils.fill(this, -9187201950435737472L)
            }
        }
        // mark the sentinel byte right after the last slot
        control[newCapacity ushr 3] = control[newCapacity ushr 3] and (0xFFL shl ((newCapacity and 7) shl 3)).inv() or (0xFFL shl ((newCapacity and 7) shl 3))
        updateGrowthLeft()
    }

    private fun updateGrowthLeft() {
        // Removed 0xFE slots never give budget back, so this counts only from the current size and
        // capacity.
        growthLeft = HashSizes.maxLoad(capacity) - size
    }

    fun remove(key: K): V? {
        val hash = key.hashCode()
        val hc = hash.xor(hash ushr 16)
        val h1 = hc ushr 7
        val h2 = hc and 0x7F
        // The probe starts at `h1` masked by capacity, and each miss advances by 8, then 16, then
        // 24 slots, wrapping through the mask.
        var i = h1 and capacity
        var offset = 0
        while (true) {
            // load the 8 control bytes starting at slot i
            val shift = (i and 7) shl 3
            // When shift is 0, `shl 64` acts as `shl 0` in Kotlin, so the mask built from `-shift`
            // clears the neighbouring long instead of merging all of it.
            val word = (control[(i shr 3) + 1] shl (64 - shift)) and (-shift.toLong() shr 63) or (control[i shr 3] ushr shift)
            val match = word.xor(h2.toLong() * 72340172838076673L)
            var ms = match.inv().and(match.minus(72340172838076673L)).and(-9187201950435737472L)
            while (ms != 0L) {
                val idx =
                    i.plus(ms.countTrailingZeroBits() ushr 3).and(capacity)
                if (keys[idx] == key) {
                    return removeAt(idx)
                }
                ms = ms.and(ms.minus(1L))
            }
            // This test is true only for a 0x80 byte, so removed 0xFE slots keep the search going
            // while an empty slot proves the key is absent.
            if ((word.inv().shl(6).and(word) and -9187201950435737472L) != 0L) {
                return null
            }
            offset += 8
            i = i.plus(offset) and capacity
        }
    }

    fun removeAt(i: Int): V? {
        size--
        control[i ushr 3] =
            control[i ushr 3] and (0xFFL shl ((i and 7) shl 3)).inv() or (0xFEL shl ((i and 7) shl 3))
        // Slots 0 to 6 are also stored after the sentinel so an eight-byte load near the end still
        // sees them; with capacity 15, slot 3 maps to 19, while slot 10 maps to itself.
        val cloned = i.minus(7).and(capacity).plus(capacity and 7)
        control[cloned ushr 3] =
            control[cloned ushr 3] and (0xFFL shl ((cloned and 7) shl 3)).inv() or (0xFEL shl ((cloned and 7) shl 3))
        // `growthLeft` is left alone, so the slot stays consumed until it is reused or a rebuild
        // clears it.
        keys[i] = null
        val prev = values[i]
        values[i] = null
        @Suppress("UNCHECKED_CAST")
        return prev as V?
    }

    fun clear() {
        size = 0
        if (control !== HashSizes.EMPTY_CONTROL) {
            ObjectArrayUtils.fill(control, -9187201950435737472L)
            // Filling wipes the sentinel too, so it is written again after the fill.
            control[capacity ushr 3] =
                control[capacity ushr 3] and (0xFFL shl ((capacity and 7) shl 3)).inv() or (0xFFL shl ((capacity and 7) shl 3))
        }
        ObjectArrayUtils.fill(values, null, 0, capacity)
        ObjectArrayUtils.fill(keys, null, 0, capacity)
        updateGrowthLeft()
    }

    /**
     * Returns the slot index when the key exists; otherwise it claims a slot and returns its
     * complement, so probe 5 comes back as -6.
     */
    fun insertIndex(key: K): Int {
        val hash = key.hashCode()
        val hc = hash.xor(hash ushr 16)
        val h1 = hc ushr 7
        val h2 = (hc and 0x7f).toLong()
        var i = h1 and capacity
        var offset = 0
        while (true) {
            // load the 8 control bytes starting at slot i
            val shift = (i and 7) shl 3
            val word = (control[(i shr 3) + 1] shl (64 - shift)) and (-shift.toLong() shr 63) or (control[i shr 3] ushr shift)
            var ms = word.xor(h2 * 72340172838076673L).let {
                it.minus(72340172838076673L).and(it.inv())
            }.and(-9187201950435737472L)
            while (ms != 0L) {
                val idx =
                    i.plus(ms.countTrailingZeroBits() ushr 3).and(capacity)
                if (keys[idx] == key) {
                    return idx
                }
                ms = ms.and(ms.minus(1L))
            }

            if ((word.inv().shl(6).and(word) and -9187201950435737472L) != 0L) {
                var probe = probeEmpty(h1)
                // Reusing a removed 0xFE slot needs no budget, so the table grows only when the
                // budget is spent and the probe found an empty slot.
                if (growthLeft == 0 && ((control[probe ushr 3] shr ((probe and 7) shl 3)) and 0xFFL) != 0xFEL) {
                    grow()
                    probe = probeEmpty(h1)
                }
                size++
                growthLeft -= ((control[probe ushr 3] shr ((probe and 7) shl 3)) and 0xFFL).let {
                    if (it == 0x80L) 1 else 0
                }
                control[probe ushr 3] =
                    h2 shl ((probe and 7) shl 3) or (control[probe ushr 3] and (0xFFL shl ((probe and 7) shl 3)).inv())
                val cloned = probe.minus(7).and(capacity).plus(capacity and 7)
                control[cloned ushr 3] =
                    h2 shl ((cloned and 7) shl 3) or (control[cloned ushr 3] and (0xFFL shl ((cloned and 7) shl 3)).inv())
                return probe.inv()
            }
            offset += 8
            i = i.plus(offset) and capacity
        }
    }

    private fun probeEmpty(h1: Int): Int {
        var i = h1 and capacity
        var offset = 0
        while (true) {
            // load the 8 control bytes starting at slot i
            val shift = (i and 7) shl 3
            val word = (control[(i shr 3) + 1] shl (64 - shift)) and (-shift.toLong() shr 63) or (control[i shr 3] ushr shift)
            // This matches 0x80 and 0xFE bytes but never the 0xFF sentinel, so the first free or
            // removed slot in the group is returned.
            val mask = word.and(word.inv().shl(7)).and(-9187201950435737472L)
            if (mask != 0L) {
                return i.plus(mask.countTrailingZeroBits() ushr 3).and(capacity)
            }
            offset += 8
            i = i.plus(offset) and capacity
        }
    }

    /**
     * Moves all entries into a new table, of the same capacity when the load is low enough and
     * otherwise of the next capacity. Entries are rehashed and
     * may be reordered, hence don't call this from an iterator traversal!
     */
    private fun grow() {
        // With capacity 127, size 99 gives 3168 ≤ 3175 and keeps the capacity, while size 100
        // gives 3200 and moves to the next capacity.
        if (capacity > 8 && (size.toULong() shl 5) <= capacity.toULong() * 25UL) {
            // the load is low enough, so rebuilding at the same capacity frees the 0xFE slots
            resize(capacity)
            return
        }
        resize(HashSizes.nextCapacity(capacity))
    }

    private fun resize(newCapacity: Int) {
        val oldControl = control
        val oldKeys = keys
        val oldValues = values
        val oldCapacity = capacity
        // `initialize` computes the budget from the unchanged size, so it already accounts for the
        // entries copied below.
        initialize(newCapacity)
        val newKeys = keys
        val newValues = values
        for (i in 0 until oldCapacity) {
            // only full slots (control byte below 0x80) are moved
            if (((oldControl[i ushr 3] shr ((i and 7) shl 3)) and 0xFFL) < 0x80L) {
                val hc = oldKeys[i].hashCode()
                val hash = hc.xor(hc ushr 16)
                // Keys in the old table are distinct, so each one goes straight to the first free
                // slot without any key comparison.
                val newIndex: Int = probeEmpty(hash ushr 7)
                val h2 = hash and 0x7F
                control[newIndex ushr 3] =
                    h2.toLong() shl ((newIndex and 7) shl 3) or (control[newIndex ushr 3] and (0xFFL shl ((newIndex and 7) shl 3)).inv())
                val cloned = newIndex.minus(7).and(capacity).plus(capacity and 7)
                control[cloned ushr 3] =
                    h2.toLong() shl ((cloned and 7) shl 3) or (control[cloned ushr 3] and (0xFFL shl ((cloned and 7) shl 3)).inv())
                newKeys[newIndex] = oldKeys[i]
                newValues[newIndex] = oldValues[i]
            }
        }
    }

}
