package o

/**
 * The lookups and changes of [IntObjectMap] on its sorted key and value arrays. A removed entry
 * keeps its slot, its value replaced by a shared marker, until [gc] packs the arrays.
 */
internal object IntObjectMapOps {
    private val DELETED = Any()

    /** The value that marks the slot of a removed entry. */
    fun deletedMarker(): Any = DELETED

    /** The value of [key], or null when the key has none. */
    @Suppress("UNCHECKED_CAST")
    fun <E> get(map: IntObjectMap<E>, key: Int): E {
        val i = ArrayHelpers.binarySearchInts(map.mKeys, map.mSize, key)
        return if (i < 0 || map.mValues[i] === DELETED) null as E else map.mValues[i] as E
    }

    /** Maps [key] to [value] and returns the value it replaced, or null when there was none. */
    @Suppress("UNCHECKED_CAST")
    fun <E> put(map: IntObjectMap<E>, key: Int, value: E): E? {
        val i = ArrayHelpers.binarySearchInts(map.mKeys, map.mSize, key)
        if (i >= 0) {
            val old = map.mValues[i]
            map.mValues[i] = value
            return if (old === DELETED) null else old as E?
        }
        map.insert(key, value)
        return null
    }

    /** Marks the entry of [key] removed; the arrays are packed later. */
    fun <E> remove(map: IntObjectMap<E>, key: Int) {
        val i = ArrayHelpers.binarySearchInts(map.mKeys, map.mSize, key)
        if (i >= 0 && map.mValues[i] !== DELETED) {
            map.mValues[i] = DELETED
            map.mGarbage = true
        }
    }

    /** Packs the entries that are not removed to the front of the arrays, keeping their order. */
    fun <E> gc(map: IntObjectMap<E>) {
        val n = map.mSize
        var o = 0
        val keys = map.mKeys
        val values = map.mValues
        for (i in 0 until n) {
            val value = values[i]
            if (value !== DELETED) {
                if (i != o) {
                    keys[o] = keys[i]
                    values[o] = value
                    values[i] = null
                }
                o++
            }
        }
        map.mGarbage = false
        map.mSize = o
    }
}
