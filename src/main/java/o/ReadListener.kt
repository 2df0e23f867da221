package o

abstract class ReadListener {

	open fun onFlag(flag: Boolean) {
	}

	abstract fun onValue(waitMillis: Int, value: Long)

	/**
	 * Only onValue must be implemented; onFlag ignores its argument and onCheck returns false
	 * unless overridden.
	 */
	open fun onCheck(): Boolean {
		return false
	}
}
