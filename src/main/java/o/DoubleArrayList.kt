package o

/**
 * Growable list of primitive doubles (no boxing).
 */
class DoubleArrayList @JvmOverloads constructor(initialCapacity: Int = 10) {

    private var data = DoubleArray(maxOf(initialCapacity, 1))

    private var count = 0

    fun size(): Int = count

    fun get(index: Int): Double {
        if (index < 0 || index >= count) throw IndexOutOfBoundsException("index $index, size $count")
        return data[index]
    }

    /** Insert [value] at [index], moving the following values one place on. */
    fun insert(index: Int, value: Double) {
        if (index < 0 || index > count) throw IndexOutOfBoundsException("index $index, size $count")
        if (count == data.size) {
            data = data.copyOf(data.size * 2)
        }
        System.arraycopy(data, index, data, index + 1, count - index)
        data[index] = value
        count++
    }

    /** Append [value] at the end. */
    fun add(value: Double) = insert(count, value)

    /** Replace the value at [index] with [value]. */
    fun set(index: Int, value: Double) {
        if (index < 0 || index >= count) throw IndexOutOfBoundsException("index $index, size $count")
        data[index] = value
    }

    /** Keep only the first [newSize] values. */
    fun truncate(newSize: Int) {
        if (newSize < 0 || newSize > count) throw IndexOutOfBoundsException("size $newSize, size $count")
        count = newSize
    }

    fun clear() {
        count = 0
    }
}
