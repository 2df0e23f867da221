package o

open class ColorList : Cloneable {

	private var elements: IntArray

	private var count = 0

	val size get() = count

	fun indices() = 0 until count

	constructor(initialCapacity: Int) {
		require(initialCapacity >= 0) { "Illegal capacity: $initialCapacity" }
		elements = IntArray(initialCapacity)
	}

	// Reserves about 10% extra room beyond the given contents.
	constructor(initialContents: IntArray) : this(minOf(initialContents.size.toLong() * 11 / 10, 0x7FFFFFFF).toInt()) {
		// Five values give capacity 5, and ten values give 11.
		count = initialContents.size
		System.arraycopy(initialContents, 0, elements, 0, count)
	}

	constructor() : this(10)

	private fun ensureCapacity(minCapacity: Int) {
		val capacity = elements.size
		if (minCapacity > capacity) {
			// Grows to the larger of minCapacity and 1.5 times the old capacity, computed in Long so it
			// cannot overflow, and capped at Int.MAX_VALUE.
			val grown = IntArray(minOf(maxOf(minCapacity.toLong(), capacity.toLong() * 3 / 2), 0x7FFFFFFF).toInt())
			System.arraycopy(elements, 0, grown, 0, count)
			elements = grown
		}
	}

	fun isEmpty() = count == 0

	fun contains(value: Int) = indexOf(value) >= 0

	fun indexOf(value: Int): Int {
		for (i in 0 until count) {
			if (elements[i] == value) return i
		}
		return -1
	}

	public override fun clone(): Any {
		return try {
			val copy = super.clone() as ColorList
			copy.elements = IntArray(count).also {
				System.arraycopy(elements, 0, it, 0, count)
			}
			copy
		} catch (e: CloneNotSupportedException) {
			throw InternalError()
		}
	}

	fun toIntArray() = elements.copyOf(count)

	/** The values as an array, the same as [toIntArray]. */
	fun toArray(): IntArray = toIntArray()

	/** Number of values, for Java callers. */
	fun size(): Int = count

	/** Positions of the values. */
	val range: IntRange get() = indices()

	/** Value at position [i], the same as [get]. */
	fun valueAt(i: Int): Int = get(i)

	private fun checkIndex(i: Int) {
		if (i < 0 || i >= count) throw IndexOutOfBoundsException("Index: $i, Size: $count")
	}

	fun add(value: Int) {
		ensureCapacity(count + 1)
		elements[count++] = value
	}

	/**
	 * Inserts [value] at [index] after shifting the tail right by one. An index equal to size appends.
	 */
	fun add(index: Int, value: Int) {
		if (index < 0 || index > count) throw IndexOutOfBoundsException("Index: $index, Size: $count")
		ensureCapacity(count + 1)
		System.arraycopy(elements, index, elements, index + 1, count - index)
		elements[index] = value
		count++
	}

	operator fun get(i: Int): Int {
		checkIndex(i)
		return elements[i]
	}

	fun getUnchecked(i: Int) = elements[i]

	fun removeAt(i: Int): Int {
		checkIndex(i)
		val removed = elements[i]
		val tailLength = count - i - 1
		if (tailLength > 0) System.arraycopy(elements, i + 1, elements, i, tailLength)
		count--
		return removed
	}

	/**
	 * Removes every occurrence, not just the first.
	 */
	fun removeValue(value: Int) = removeAll(intArrayOf(value))

	/**
	 * Removes [length] elements starting at [from]. For example, removeRange(2, 3) on seven elements moves the
	 * last two into slots 2 and 3 and leaves size 4.
	 */
	fun removeRange(from: Int, length: Int) {
		if (length == 0) return
		checkIndex(from)
		if (from == 0) {
			System.arraycopy(elements, length, elements, 0, count - length)
		} else if (from != count - length) {
			System.arraycopy(elements, from + length, elements, from, count - (from + length))
		}
		count -= length
	}

	fun removeAll(values: IntArray): Boolean {
		val unique = ColorList(values)
		var changed = false
		var i = 0
		while (i < count) {
			// The same index is re-checked after each removal, because the next element has
			// shifted into it.
			while (i < count && unique.contains(elements[i])) {
				removeAt(i)
				changed = true
			}
			i++
		}
		return changed
	}

	fun clear() {
		// Only count is reset. The backing array keeps its capacity and old values.
		count = 0
	}

	override fun equals(other: Any?): Boolean {
		if (other === this) return true
		if (other !is ColorList) return false
		return toIntArray().contentEquals(other.toIntArray())
	}

	override fun hashCode(): Int {
		var result = 1
		for (i in 0 until count) {
			// Gives the same result as java.util.Arrays.hashCode over the live elements.
			result = 31 * result + elements[i]
		}
		return result
	}

	override fun toString(): String {
		return toIntArray().joinToString(", ", "IntArrayList[", "]")
	}
}
