/*
 * Invokes the callback stored under a key with a string value. It returns Unit when a callback ran
 * and null when the key is absent or its entity has no callback.
 */
package o

class TrialEntityRequest {
	/**
	 * A LinkedHashMap keeps entities in insertion order.
	 */
	val entities: MutableMap<Int, ResponseStatusEntity> = LinkedHashMap()

	fun dispatch(key: Int, value: String?): Unit? {
		val callback: ResponseStatusEntity? = entities[key]
		if (callback != null) {
			val access: ((String?) -> Unit)? = callback.callback
			if (access != null) {
				access(value)
				return Unit
			}
		}
		return null
	}
}
