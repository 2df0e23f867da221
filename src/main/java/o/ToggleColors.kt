package o

/**
 * Holds two color pairs: t1/t2 are used when the toggle is on, f1/f2 when it is off.
 */
class ToggleColors(private val t1: Long, private val t2: Long, private val f1: Long, private val f2: Long) {

	fun first(toggle: Boolean): Long = if (toggle) t1 else f1

	fun second(toggle: Boolean): Long = if (toggle) t2 else f2

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other == null || other !is ToggleColors) return false

		if (t1 != other.t1) return false
		if (t2 != other.t2) return false
		if (f1 != other.f1) return false
		if (f2 != other.f2) return false

		return true
	}

	/**
	 * Combines the same four fields that equals compares, so equal instances hash alike.
	 */
	override fun hashCode(): Int {
		var result = t1.hashCode()
		result = 31 * result + t2.hashCode()
		result = 31 * result + f1.hashCode()
		result = 31 * result + f2.hashCode()
		return result
	}
}
