/*
 * Wraps a mutable vector and invokes the callback after each clear, set or remove so observers
 * learn of changes; reads, size and list access do not call it.
 */
package o

import androidx.compose.runtime.collection.MutableVector

class ScreenDebugOverlay<T>(
    private val info: MutableVector<T>,
    private val callback: () -> Unit,
) {
    fun info(): MutableVector<T> = info

    fun size(): Int = info.size

    fun clear() {
        info.clear()
        callback.invoke()
    }

    fun get(i: Int): T = info[i]

    fun set(i: Int, value: T) {
        info[i] = value
        callback.invoke()
    }

    fun remove(i: Int): T {
        val oldValue = info.removeAt(i)
        callback.invoke()
        return oldValue
    }

    fun list(): List<T> = info.asMutableList()
}
