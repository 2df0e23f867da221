/*
 * Picks one of two stored color pairs by a boolean toggle, and gives value equality over all four
 * colors, with a matching hash code.
 */
package o

/**
 * Holds two color pairs: firstOn/secondOn are used when the toggle is on, firstOff/secondOff when it is off.
 */
class ToggleColors(private val firstOn: Long, private val secondOn: Long, private val firstOff: Long, private val secondOff: Long) {

	fun first(toggle: Boolean): Long = if (toggle) firstOn else firstOff

	fun second(toggle: Boolean): Long = if (toggle) secondOn else secondOff

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other == null || other !is ToggleColors) return false

		if (firstOn != other.firstOn) return false
		if (secondOn != other.secondOn) return false
		if (firstOff != other.firstOff) return false
		if (secondOff != other.secondOff) return false

		return true
	}

	/**
	 * Combines the same four fields that equals compares, in declaration order with multiplier 31,
	 * so instances that are equal always hash equally.
	 */
	override fun hashCode(): Int {
		var result = firstOn.hashCode()
		result = 31 * result + secondOn.hashCode()
		result = 31 * result + firstOff.hashCode()
		result = 31 * result + secondOff.hashCode()
		return result
	}
}
