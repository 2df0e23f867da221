/*
 * Growable list of primitive floats kept in an array whose first count slots hold the values, with
 * later slots as spare capacity. add grows the array through ensureCapacity before writing,
 * removeAt shifts the tail left by one, and clear only resets count without touching the array.
 */
package o

class FloatArrayList : Cloneable {

	private var elements: FloatArray

	private var count = 0

	val size get() = count

	constructor(initialCapacity: Int) {

		require(initialCapacity >= 0) { "Illegal capacity: $initialCapacity" }
		elements = FloatArray(initialCapacity)

	}

	constructor() : this(10)

	private fun ensureCapacity(i: Int) {
		val j = elements.size
		if (i > j) {
			// The new capacity is the larger of the request and 1.5 times the old one, computed in
			// Long and capped at Int.MAX_VALUE; from capacity 10, adding the 11th value grows it
			// to 15.
			val afloat = FloatArray(minOf(maxOf(i.toLong(), j.toLong() * 3 / 2), 0x7FFFFFFF).toInt())
			System.arraycopy(elements, 0, afloat, 0, count)
			elements = afloat
		}
	}

	public override fun clone(): Any {
		return try {
			val copy = super.clone() as FloatArrayList
			// Gives the copy its own array trimmed to count, so the two lists never share storage.
			copy.elements = FloatArray(count).also {
				System.arraycopy(elements, 0, it, 0, count)
			}
			copy
		} catch (e: CloneNotSupportedException) {
			throw InternalError()
		}
	}

	/** Same as [size], [get] and [toFloatArray], as the chart renderer reads them. */
	fun size(): Int = count
	fun valueAt(i: Int): Float = get(i)
	fun toArray(): FloatArray = toFloatArray()

	fun toFloatArray(): FloatArray {
		return elements.copyOf(count)
	}

	private fun checkIndex(i: Int) {
		if (i < 0 || i >= count) throw IndexOutOfBoundsException("Index: $i, Size: $count")
	}

	fun add(value: Float) {
		ensureCapacity(count + 1)
		elements[count++] = value
	}

	operator fun get(i: Int): Float {
		checkIndex(i)
		return elements[i]
	}

	/**
	 * Only the array bounds are checked here, not count.
	 */
	fun getUnchecked(i: Int) = elements[i]

	fun removeAt(i: Int): Float {
		checkIndex(i)
		val j = elements[i]
		val k = count - i - 1
		if (k > 0) {
			System.arraycopy(elements, i + 1, elements, i, k)
		}
		count--
		return j
	}

	fun clear() {
		count = 0
	}

	override fun equals(other: Any?): Boolean {
		if (other === this) return true
		if (other !is FloatArrayList) return false
		return toFloatArray().contentEquals(other.toFloatArray())
	}

	override fun hashCode(): Int {
		var result = 1
		for (i in 0 until count) {
			// float sum truncated back to Int
			result = (31 * result + elements[i]).toInt()
		}
		return result
	}

	override fun toString(): String {
		return toFloatArray().joinToString(", ", "FloatArrayList[", "]")
	}
}
