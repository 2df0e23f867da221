package o

/*
 * Sparse object map.
 *
 * Maps int keys to objects, stored in sorted parallel arrays with binary-search lookup by key.
 */
open class IntObjectMap<E> @JvmOverloads constructor(initialCapacity: Int = 10) : Cloneable {

    @JvmField
    internal var mKeys: IntArray
    @JvmField
    internal var mValues: Array<Any?>
    @JvmField
    internal var mSize: Int = 0
    @JvmField
    internal var mGarbage: Boolean = false

    init {
        // A capacity of 0 shares the empty arrays. Every write path checks mSize against
        // mKeys.size first and grows by copying, so they are never written.
        if (initialCapacity == 0) {
            mKeys = ArrayHelpers.EMPTY_INTS
            mValues = ArrayHelpers.EMPTY_OBJECTS
        } else {
            // For example, a capacity of 10 becomes 13 slots.
            val capacity = ArrayHelpers.idealIntArraySize(initialCapacity)
            mKeys = IntArray(capacity)
            mValues= arrayOfNulls(capacity)
        }
    }

    public override fun clone(): Any {
        return cloneMap()
    }

    /**
     * Creates a copy of this [IntObjectMap]. The copy has its own internal state, so
     * modifying the contents of one will not affect the other. The keys and values in this will be not
     * cloned, so keys or values which are specifically copied will need to be taken care of by the
     * caller.
     *
     * @return a copy of this [IntObjectMap]
     */
    @Suppress("UNCHECKED_CAST")
    open fun cloneMap(): IntObjectMap<E> {
        // super.clone copies the fields only. Cloning both arrays gives the copy its own storage,
        // while the elements themselves stay shared.
        val clone = super.clone() as IntObjectMap<E>
        clone.mKeys = mKeys.clone()
        clone.mValues = mValues.clone()
        return clone
    }

    /**
     * Gets the [E] mapped from the specified key, or `null`
     * if no such mapping has been made.
     */
    open operator fun get(key: Int): E {
        return IntObjectMapOps.get(this, key)
    }

    /**
     * Adds a mapping from the specified key to the specified value, replacing the previous
     * mapping from the specified key if there was one.
     */
    open fun put(key: Int, value: E): E? {
        return IntObjectMapOps.put(this, key, value)
    }

    /**
     * Removes the mapping from the specified key, if there was any.
     */
    open fun remove(key: Int) {
        IntObjectMapOps.remove(this, key)
    }

    /**
     * Adds a mapping from the specified key to the specified value,
     * replacing the previous mapping from the specified key if there was one.
     */
    open fun insert(key: Int, value: E) {
        val pos = ArrayHelpers.binarySearchInts(mKeys, mSize, key)
        if (pos >= 0) {
            // Key already exists: update its value.
            mValues[pos] = value
        } else {
            var i = pos.inv()
            // The slot at i holds a deleted marker whose key lies between the neighbours of the
            // new key. Overwriting it keeps keys ascending without shifting.
            if (i < mSize && mValues[i] === IntObjectMapOps.deletedMarker()) {
                // Reuse a deleted slot at the insertion position.
                mKeys[i] = key
                mValues[i] = value
                return
            }

            // gc runs only when the arrays are full and there is garbage, to avoid growing them.
            // It can move entries, so the insertion point is searched again.
            if (mGarbage && mSize >= mKeys.size) {
                IntObjectMapOps.gc(this)

                // Search again because indices may have changed.
                i = ArrayHelpers.binarySearchInts(mKeys, mSize, key).inv()
            }

            if (mSize >= mKeys.size) {
                // For example, a full map of 13 slots asks for 14 ints, which is 56 bytes. That
                // rounds up to 116 bytes, or 29 slots.
                val n = ArrayHelpers.idealIntArraySize(mSize + 1)
                mKeys = mKeys.copyOf(n)
                mValues = mValues.copyOf(n)
            }

            val tail = mSize - i
            if (tail != 0) {
                // copyInto handles the overlapping ranges. The tail moves right by one to free
                // slot i.
                mKeys.copyInto(mKeys, i + 1, i, i + tail)
                mValues.copyInto(mValues, i + 1, i, i + tail)
            }

            mKeys[i] = key
            mValues[i] = value
            mSize++
        }
    }

    /**
     * Returns the number of key-value mappings that this [IntObjectMap]
     * currently stores.
     */
    open fun size(): Int {
        // When mGarbage is set, gc runs first so mSize is read after it. keyAt, valueAt,
        // indexOfKey and indexOfValue follow the same rule.
        if (mGarbage) {
            IntObjectMapOps.gc(this)
        }

        return mSize
    }

    /**
     * Given an index in the range `0...size()-1`, returns
     * the key from the `index`th key-value mapping that this
     * [IntObjectMap] stores.
     *
     *
     * The values corresponding to indices in ascending order are guaranteed to
     * be associated with keys in ascending order, e.g., `keyAt(0)` will return the
     * smallest key and `keyAt(size() - 1)` will return the largest key.
     */
    open fun keyAt(index: Int): Int {
        if (mGarbage) {
            IntObjectMapOps.gc(this)
        }

        return mKeys[index]
    }

    /**
     * Given an index in the range `0...size()-1`, returns
     * the value from the `index`th key-value mapping that this
     * [IntObjectMap] stores.
     *
     *
     * The values corresponding to indices in ascending order are guaranteed to
     * be associated with keys in ascending order, e.g., `valueAt(0)` will return the
     * value associated with the smallest key and `valueAt(size() - 1)` will return the value
     * associated with the largest key.
     */
    @Suppress("UNCHECKED_CAST")
    open fun valueAt(index: Int): E {
        if (mGarbage) {
            IntObjectMapOps.gc(this)
        }

        return mValues[index] as E
    }

    /**
     * Returns the index for which [keyAt] would return the
     * specified key, or a negative number if the specified
     * key is not mapped.
     */
    open fun indexOfKey(key: Int): Int {
        if (mGarbage) {
            IntObjectMapOps.gc(this)
        }

        return ArrayHelpers.binarySearchInts(mKeys, mSize, key)
    }

    /**
     * Returns an index for which [valueAt] would return the
     * specified key, or a negative number if no keys map to the
     * specified value.
     * Beware that this is a linear search, unlike lookups by key,
     * and that multiple keys can map to the same value and this will
     * find only one of them.
     * Note also that unlike most collections' `indexOf` methods,
     * this method compares values using `==` rather than `equals`.
     */
    open fun indexOfValue(value: E): Int {
        if (mGarbage) {
            IntObjectMapOps.gc(this)
        }

        for (i in 0 until mSize) {
            // Identity comparison, so an equal but distinct object is not found.
            if (mValues[i] === value) {
                return i
            }
        }

        return -1
    }

    /**
     * Returns `true` if this map contains a mapping for the specified key,
     * or `false` otherwise.
     */
    open operator fun contains(key: Int): Boolean {
        return indexOfKey(key) >= 0
    }

    /**
     * Removes all key-value mappings from this [IntObjectMap].
     */
    open fun clear() {
        val n = mSize
        val values = mValues

        // Values are nulled so they stop being referenced. Keys and capacity stay as they are.
        for (i in 0 until n) {
            values[i] = null
        }

        mSize = 0
        // No entries remain, so nothing is pending for gc.
        mGarbage = false
    }

    /**
     * Puts a key/value pair into the map, optimizing for the case where the key is
     * greater than all existing keys in the map.
     */
    open fun append(key: Int, value: E) {
        // A key that is not above the current last key goes through insert, which handles
        // replacement and ordering.
        if (mSize != 0 && key <= mKeys[mSize - 1]) {
            return insert(key, value)
        }

        // As in insert, gc runs only when the arrays are full.
        if (mGarbage && mSize >= mKeys.size) {
            IntObjectMapOps.gc(this)
        }

        val pos = mSize
        if (pos >= mKeys.size) {
            val n = ArrayHelpers.idealIntArraySize(pos + 1)
            mKeys = mKeys.copyOf(n)
            mValues = mValues.copyOf(n)
        }

        mKeys[pos] = key
        mValues[pos] = value
        mSize = pos + 1
    }

    /**
     * This implementation composes a string by iterating over its mappings.
     */
    override fun toString(): String {
        // size() runs gc, so mSize is current for the loop below.
        if (size() <= 0) {
            return "{}"
        }

        // Presized at 28 characters per entry.
        val buffer = StringBuilder(mSize * 28)
        buffer.append('{')
        val mapSize = mSize
        for (i in 0 until mapSize) {
            if (i > 0) {
                buffer.append(", ")
            }
            val key = keyAt(i)
            buffer.append(key)
            buffer.append('=')
            val value = valueAt(i)
            // A map that contains itself would otherwise recurse into its own toString.
            if (value !== this) {
                buffer.append(value)
            } else {
                buffer.append("(this Map)")
            }
        }
        buffer.append('}')
        return buffer.toString()
    }

}
