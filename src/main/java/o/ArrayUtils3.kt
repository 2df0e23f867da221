package o

object ArrayUtils3 {

	/** The items of [arr] as a list, empty for none. */
	fun <T> asList(arr: Array<T>?): List<T> = arr?.toList() ?: emptyList()

	/**
	 * With skipPresent set, returns the same array instance if item is already present. Otherwise it always
	 * returns a new array one element longer.
	 */
	fun appendInt(arr: IntArray, item: Int, skipPresent: Boolean): IntArray {
		if (skipPresent && containsInt(arr, item)) {
			return arr
		}
		val n = arr.size
		val ret = IntArray(n + 1)
		System.arraycopy(arr, 0, ret, 0, n)
		ret[n] = item
		return ret
	}

	/**
	 * A null array is treated as empty. The result is always a new array.
	 */
	fun appendLong(longs: LongArray?, value: Long): LongArray {
		val vals: LongArray
		if (longs == null) {
			vals = LongArray(1)
			vals[0] = value
		} else {
			vals = longs.copyOf(longs.size + 1)
			vals[vals.size - 1] = value
		}
		return vals
	}

	fun containsInt(arr: IntArray, el: Int): Boolean {
		for (item in arr) if (item == el) return true
		return false
	}

	fun <T> containsElement(array: Array<T>, element: T?): Boolean {
		for (item in array) if (item == element) return true
		return false
	}

	fun <T> indexOfElement(array: Array<T?>, element: T): Int {
		for ((i, item) in array.withIndex()) if (item == element) return i
		return -1
	}

	fun indexOfString(array: Array<String>, element: String, ignoreCase: Boolean): Int {
		if (StringUtils.isEmpty(element)) return -1
		for ((index, text) in array.withIndex()) if (StringUtils.matches(text, element, ignoreCase)) return index
		return -1
	}

	fun toHex(bytes: ByteArray?): String {
		if (bytes == null) return ""
		val builder = StringBuilder()
		// A negative byte prints as its two-digit unsigned value, so -1 gives FF.
		for (b in bytes) builder.append(String.format("%02X", b))
		return builder.toString()
	}
}
