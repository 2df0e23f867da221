package o

import java.util.Arrays

/**
 * Growable list of primitive doubles; capacity may exceed size, and slots past size keep stale
 * values.
 */
public class PointList @JvmOverloads constructor(initialCapacity: Int = 10) : Cloneable {

    /**
     * Constructor that initializes the list's data.
     *
     * @param initialCapacity a default initial capacity for the list's data.
     * @throws IllegalArgumentException if `initialCapacity` is negative.
     */
    init {
        // This sits above data so the check runs before the array is allocated, and DoubleArray
        // never sees a negative size.
        require(initialCapacity >= 0) { "Illegal capacity: $initialCapacity" }
    }

    /**
     * The actual data for the list of points.
     */
    private var data: DoubleArray = DoubleArray(initialCapacity)

    /**
     * Only the first size elements are compared; spare capacity and stale slots are ignored.
     */
    override fun equals(other: Any?): Boolean =
            other === this || other is PointList && Arrays.equals(toArray(), other.toArray())

    override fun hashCode(): Int {
        var hash = 1
        for (i in 0 until size) {
            // Each step truncates to Int, so [1.5] gives 31 + 1.5 = 32.5, then 32.
            hash = (31 * hash + data[i]).toInt()
        }
        return hash
    }
    /**
     * Returns the size of the list.
     *
     * @return an int.
     */
    public var size: Int = 0
        private set

    private fun ensureCapacity(minCapacity: Int) {
        if (minCapacity <= data.size)
            return
        // Grows by half, at least to minCapacity, capped at Int.MAX_VALUE; Long math avoids
        // overflow (10 becomes 15, 0 becomes 1).
        data = data.copyOf(
            minOf(
                maxOf(minCapacity.toLong(), data.size * 3L / 2L),
                Int.MAX_VALUE.toLong()
            ).toInt()
        )
    }

    public override fun clone(): Any {
        try {
            // The copy is trimmed to size, so the clone never shares an array with this list.
            return (super.clone() as PointList).apply { data = data.copyOf(size) }
        } catch (e: CloneNotSupportedException) {
            // Not reached, because the class implements Cloneable.
            throw InternalError()
        }
    }

    /**
     * Returns the elements in the list in an array of double primitives.
     */
    public fun toArray(): DoubleArray = data.copyOf(size)

    private fun checkIndex(index: Int) {
        if (index < 0 || index >= size)
            throw IndexOutOfBoundsException("Index: $index, Size: $size")
    }

    /**
     * Appends the specified element to the end of the list.
     *
     * @param d a double
     */
    public fun add(d: Double) {
        ensureCapacity(size + 1)
        data[size++] = d
    }

    /**
     * Inserts the specified element at the specified position in the list.
     *
     * @param index a 0-based index into the list
     * @param d a double
     */
    public fun add(index: Int, d: Double) {
        if (index < 0 || index > size)
            throw IndexOutOfBoundsException("Index: $index, Size: $size")
        ensureCapacity(size + 1)
        // Shifts the tail right by one; when index == size the copy length is zero and this is a
        // plain append.
        System.arraycopy(data, index, data, index + 1, size - index)
        data[index] = d
        size++
    }

    /**
     * Gets the element at the specified position.
     *
     * @param index a valid index into the list
     * @return a double
     * @throws IndexOutOfBoundsException if `index` is not a valid index for the list's current
     * size
     */
    public operator fun get(index: Int): Double {
        checkIndex(index)
        return data[index]
    }

    /**
     * Get element without checks.
     *
     * @param index index.
     * @return double value.
     */
    public fun getUnchecked(index: Int): Double {
        // Bounded only by capacity, not size: indices between size and capacity return leftover
        // values.
        return data[index]
    }

    /**
     * Replaces the element at the specified position in the list with the specified element.
     *
     * @param index a valid index into the list
     * @param d a double
     * @return the old value at position `index`
     * @throws IndexOutOfBoundsException if `index` is not a valid index for the list's current
     * size
     */
    public operator fun set(index: Int, d: Double): Double {
        checkIndex(index)
        val oldVal: Double = data[index]
        data[index] = d
        return oldVal
    }

    /**
     * Removes the element at the specified position in the list.
     *
     * @param index a valid index into the list
     * @return the old value at position `index`
     * @throws IndexOutOfBoundsException if `index` is not a valid index for the list's current
     * size
     */
    public fun removeAt(index: Int): Double {
        checkIndex(index)
        val oldVal: Double = data[index]
        val numMoved: Int = size - index - 1
        if (numMoved > 0)
            System.arraycopy(data, index + 1, data, index, numMoved)
        size--
        return oldVal
    }

    /**
     * Clears whole list. This won't reset internal arrays length, it only reset it's size. Values
     * are not changed with new zeros.
     */
    public fun clear() {
        // The old values stay in data but are hidden, because equals, hashCode, toArray and get
        // stop at size.
        size = 0
    }

    override fun toString(): String =
        "DoubleArrayList[${toArray().joinToString(", ")}]"
}
