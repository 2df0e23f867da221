/*
 * Wraps SparseArray with index operators: get gives null for an absent key, set overwrites, and
 * the default capacity is 10.
 */
package app

import android.util.SparseArray

class IntKeyMap<E> private constructor(private val array: SparseArray<E>) {

    constructor(initialCapacity: Int = 10) : this(SparseArray<E>(initialCapacity))

    operator fun get(key: Int): E? {
        return array[key]
    }

    operator fun set(key: Int, value: E) {
        array.put(key, value)
    }

    fun clear() = array.clear()

}
