package o

import kotlin.math.max

    class UniqueLongList {
    private var count: Int = 0

    private var values = LongArray(2)

    /**
     * The number of elements in this [UniqueLongList].
     */
    val size: Int
        get() = this.count

    operator fun get(index: Int): Long {
        return values[index]
    }

    fun remove(value: Long) = removeValue(value)

    fun removeValue(value: Long): Boolean {
        return (0 until count)
                .firstOrNull { value == get(it) }
                ?.let { removeAt(it); true } ?: false
    }

    /**
     * Removes the element at `index` in this list.
     */
    fun removeAt(index: Int): Boolean {
        return if (index < count) {
            (index until count - 1).forEach { values[it] = values[it + 1] }
            count--
            true
        } else {
            false
        }
    }

    fun isEmpty() = count == 0

    fun add(value: Long): Boolean {
        // Duplicates are rejected with false, so every value appears at most once.
        return if (!contains(value)) {
            setAt(count, value)
            true
        } else {
            false
        }
    }

    fun addValue(value: Long) = add(value)

    /**
     * Sets the value to be at the given `index` in this
     * [UniqueLongList]. Can be used for any `index` value within
     * `0 <= index <= size`.
     */
    fun setAt(index: Int, value: Long) {
        if (index >= values.size) {
            // Capacity doubles, or grows to index + 1 if that is larger; for example, capacity 2
            // and setAt(2) grows it to 4.
            values = values.copyOf(max(index + 1, values.size shl 1))
        }
        values[index] = value
        // Count only grows here; a write below count replaces a value.
        if (index >= count) {
            count = index + 1
        }
    }

    fun clear() {
        // Storage is kept; only the count is reset.
        count = 0
    }

    fun contains(value: Long): Boolean {
        return (0 until count).any { values[it] == value }
    }
}
