/*
 * Keeps two Compose snapshot states seeded with the same initial value, read through the StateBase
 * accessors and written independently.
 */
package o

import androidx.compose.runtime.mutableStateOf as stateOf

internal class DualStateStore<S>(initialState: S): StateBase<S>() {
	private val first = stateOf(initialState)
	private val second = stateOf(initialState)
	
	override fun readFirst(): S = first.value
	override fun current(): S = second.value
	
	fun writeFirst(data: S) {
		first.value = data
	}
	
	fun writeSecond(data: S) {
		second.value = data
	}
}
