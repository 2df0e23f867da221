/*
 * Stores one value for exactly one resource key in Compose observable state, so reads are tracked
 * and writes trigger recomposition; reading or writing any other key fails its identity check with
 * IllegalStateException.
 */
package o

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

class SingleKeyStateMap(private val key: getResource<*>) : getCreatedDateTime() {

    private val store: MutableState<Any?> = mutableStateOf(null)

    private var value: Any?
        get() = store.value
        set(value) { store.value = value }

    fun <T> set(resource: getResource<T>, value: T) {
        check(resource === key)
        this.value = value
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> RemoteActionCompatParcelizer(resource: getResource<T>): T? {
        check(resource === key)
        return value as T?
    }

    override fun IconCompatParcelizer(resource: getResource<*>): Boolean {
        return resource === key
    }
}
