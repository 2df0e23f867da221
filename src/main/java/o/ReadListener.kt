package o

abstract class ReadListener {

	open fun onFinished(isCancelled: Boolean) {
	}

	abstract fun onProgress(size: Int, total: Long)

	/**
	 * Only onProgress must be implemented; onFinished ignores its argument and isCancelled returns false
	 * unless overridden.
	 */
	open fun isCancelled(): Boolean {
		return false
	}
}
