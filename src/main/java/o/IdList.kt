package o

/**
 * A growable list of primitive long values.
 */
class IdList : Cloneable {

    /**
     * The array buffer into which the elements of the list are stored.
     * The capacity of the list is the length of this array buffer.
     */
    private var elements: LongArray

    /**
     * The size of the list (the number of elements it contains).
     */
    var size: Int = 0
        /**
         * Only this class's methods change size; it never exceeds elements.size.
         */
        private set

    @JvmOverloads
    constructor(initialCapacity: Int = 10) {
        if (initialCapacity >= 0)
            this.elements = LongArray(initialCapacity)
        else
            throw IllegalArgumentException("Illegal capacity: $initialCapacity")
    }

    /**
     * The new list copies the given array and never shares it.
     */
    constructor(initialContents: LongArray) {
        size = initialContents.size
        // leaves about 10% headroom above the initial contents
        elements = LongArray(minOf(size * 11L / 10L, Int.MAX_VALUE.toLong()).toInt())
        System.arraycopy(initialContents, 0, elements, 0, size)
    }

    /**
     * toLongArray copies, so the two lists share no buffer.
     */
    constructor(c: IdList) : this(c.toLongArray())

    /**
     * Increases the capacity of this list, if
     * necessary, to ensure that it can hold at least the number of elements
     * specified by the minimum capacity argument.
     *
     * @param minCapacity the desired minimum capacity
     */
    private fun ensureCapacity(minCapacity: Int) {
        val oldCapacity = elements.size
        if (minCapacity > oldCapacity) {
            // Growth is 1.5x in Long to avoid Int overflow, e.g. 10 grows to 15.
            var newCapacity = oldCapacity * 3L / 2L
            // 1.5x of capacity 0 or 1 is no growth, and a bulk addAll may need more than 1.5x, so
            // minCapacity wins.
            if (newCapacity < minCapacity)
                newCapacity = minCapacity.toLong()

            val newElements = LongArray(minOf(newCapacity, Int.MAX_VALUE.toLong()).toInt())
            // Only the first size slots hold live values, so only they are copied.
            System.arraycopy(elements, 0, newElements, 0, size)
            elements = newElements
        }
    }

    /**
     * The buffer and its capacity are kept; old values past size are not zeroed.
     */
    fun clear() {
        size = 0
    }

    /**
     * Only the first size elements are compared, so capacity never affects equality.
     */
    override fun equals(other: Any?) = when {
        other === null -> false
        other !is IdList -> false
        other === this -> true
        else -> toLongArray().contentEquals(other.toLongArray())
    }

    override fun hashCode(): Int {
        var hashCode = 1
        for (longElement in 0..size - 1)
            // Each step is computed as Long and truncated to Int, e.g. [5] gives 31 * 1 + 5 = 36.
            // Only elements below size count, which keeps this consistent with equals.
            hashCode = (31 * hashCode + elements[longElement]).toInt()

        return hashCode
    }

    fun addAll(other: IdList) {
        // other.size is read once, so adding a list to itself appends one copy instead of looping
        // forever.
        other.size.let { size ->
            for (value: Int in 0..(size - 1))
                this.add(other.getUnchecked(value))
        }
    }

    fun addAll(other: LongArray) {
        val formerSize = this.size
        // One capacity check covers the whole array, then one bulk copy.
        ensureCapacity(formerSize + other.size)
        System.arraycopy(other, 0, elements, formerSize, other.size)
        size += other.size
    }

    /**
     * Only the array bound is checked, so an index between size and capacity returns a leftover
     * value without throwing.
     */
    fun getUnchecked(id: Int): Long {
        return elements[id]
    }

    operator fun get(id: Int): Long {
        checkIndex(id)
        return elements[id]
    }

    /**
     * Checks if the given index is in range.  If not, throws an
     * IndexOutOfBoundsException.
     */
    private fun checkIndex(index: Int) {
        if (index < 0 || index >= size)
            throw IndexOutOfBoundsException("Index: $index, Size: $size")
    }

    /**
     * Appends the specified element to the end of this list.
     *
     * @param e element to be appended to this list
     */
    fun add(e: Long) {
        ensureCapacity(size + 1)
        elements[size++] = e
    }

    /** Same as [add]. */
    operator fun plusAssign(e: Long) = add(e)

    /**
     * Inserts the specified element at the specified position in this
     * list. Shifts the element currently at that position (if any) and
     * any subsequent elements to the right (adds one to their indices).
     *
     * @param index index at which the specified element is to be inserted
     * @param element element to be inserted
     * @throws IndexOutOfBoundsException {@inheritDoc}
     */
    fun add(index: Int, element: Long) {
        // index == size is allowed and appends.
        if (index > size || index < 0) throw IndexOutOfBoundsException(
            "Index: " + index + ", Size: " + size
        )

        ensureCapacity(size + 1)
        // System.arraycopy handles the overlapping ranges as if through a temporary copy.
        System.arraycopy(elements, index, elements, index + 1, size - index)
        elements[index] = element
        size++
    }

    /**
     * Removes the element at the specified position in this list.
     * Shifts any subsequent elements to the left (subtracts one from their
     * indices).
     *
     * @param index the index of the element to be removed
     * @return the element that was removed from the list
     * @throws IndexOutOfBoundsException {@inheritDoc}
     */
    fun removeAt(index: Int): Long {
        checkIndex(index)
        val oldValue = elements[index]

        // numMoved is 0 when the last element is removed, so nothing shifts.
        val numMoved = size - index - 1
        if (numMoved > 0)
            System.arraycopy(elements, index + 1, elements, index, numMoved)
        size--
        return oldValue
    }

    /**
     * Removes every occurrence of the specified element from this list.
     * Returns {@code true} if this list changed as a result of the call.
     *
     * @param el element to be removed from this list, if present
     * @return {@code true} if this list contained the specified element
     */
    fun remove(el: Long) = removeAll(longArrayOf(el))

    fun removeAll(longs: LongArray): Boolean {
        var modified = false
        // Membership is a linear scan of the wrapped array, so the cost is size times longs.size.
        val delEls = IdList(longs)
        // The range is fixed at the starting size, so i can pass the shrinking size; the i < size
        // test guards that.
        for (i in 0..size - 1)
            // removeAt shifts the next element into slot i, so the same slot is tested again until
            // it holds a value to keep.
            while (i < size && delEls.contains(elements[i])) {
                removeAt(i)
                modified = true
            }


        return modified
    }

    operator fun contains(el: Long) = indexOf(el) >= 0

    /**
     * Returns the first match.
     */
    fun indexOf(el: Long): Int {
        for (index in 0..size - 1)
            if (elements[index] == el)
                return index

        return -1
    }

    /**
     * Returns a copy of this list.
     *
     * @return  a clone of this list
     */
    public override fun clone(): Any {
        try {
            val longArrayList = super.clone() as IdList
            // super.clone would share the array; the copy is trimmed to size, so the clone has no
            // spare capacity.
            longArrayList.elements = elements.copyOf(size)
            return longArrayList
        } catch (e: CloneNotSupportedException) {
            // this shouldn't happen, since we are Cloneable
            throw InternalError()
        }
    }

    /**
     * Returns an array containing all of the elements in this list
     * in proper sequence (from first to last element).
     *
     * The returned array will be "safe" in that no references to it are
     * maintained by this list.  (In other words, this method must allocate
     * a new array).  The caller is thus free to modify the returned array.
     *
     * @return an array containing all of the elements in this list in
     * proper sequence
     */
    fun toLongArray(): LongArray {
        return java.util.Arrays.copyOf(elements, size)
    }

    override fun toString(): String {
        return "LongArrayList[${toLongArray().joinToString(", ")}]"
    }

    /**
     * Returns a new list holding the elements of this list between the
     * specified `fromIndex`, inclusive, and `toIndex`, exclusive.  (If
     * {@code fromIndex} and {@code toIndex} are equal, the returned list is
     * empty.)
     *
     * @param fromIndex low endpoint (inclusive) of the subList
     * @param toIndex high endpoint (exclusive) of the subList
     * @return a copy of the specified range within this list
     * @throws IllegalArgumentException if `toIndex < fromIndex`
     * @throws IndexOutOfBoundsException if `fromIndex < 0 || toIndex > size`
     */
    fun subList(fromIndex: Int, toIndex: Int): IdList {
        // An inverted range is rejected first, before either bound is checked.
        if (toIndex < fromIndex) {
            throw IllegalArgumentException("end index $toIndex greater than begin index $fromIndex")
        }
        if (fromIndex >= 0) {
            if (toIndex <= this.size) return (toIndex - fromIndex).let { length ->
                val copy = IdList(length)
                for (i: Int in fromIndex..(toIndex - 1)) {
                    copy.add(this.getUnchecked(i))
                }
                copy
            }
            else {
                throw IndexOutOfBoundsException("end index < " + this.size)
            }
        }
        else {
            throw IndexOutOfBoundsException("begin index can not be < 0")
        }
    }

    /** Number of ids in the list (the [size]), as Java callers ask for it. */
    fun size(): Int = size
}
