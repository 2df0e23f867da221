package o

/**
 * Growable list of `long` values without boxing.
 */
class LongArrayList @JvmOverloads constructor(capacity: Int = 10) {

    private var data = LongArray(maxOf(capacity, 1))
    private var count = 0

    /** List holding the values of [values] (none for `null`). */
    constructor(values: LongArray?) : this(values?.size ?: 0) {
        values?.forEach { add(it) }
    }

    fun add(value: Long) {
        if (count == data.size) data = data.copyOf(data.size * 2)
        data[count++] = value
    }

    operator fun get(index: Int): Long {
        if (index < 0 || index >= count) throw IndexOutOfBoundsException("index $index, size $count")
        return data[index]
    }

    fun size(): Int = count

    fun isEmpty(): Boolean = count == 0

    operator fun contains(value: Long): Boolean = indexOf(value) >= 0

    fun indexOf(value: Long): Int {
        for (i in 0 until count) if (data[i] == value) return i
        return -1
    }

    /** Removes the first [value]; `true` when it was there. */
    fun remove(value: Long): Boolean {
        val i = indexOf(value)
        if (i < 0) return false
        System.arraycopy(data, i + 1, data, i, count - i - 1)
        count--
        return true
    }

    fun clear() {
        count = 0
    }

    fun toArray(): LongArray = data.copyOf(count)
}

/** The numbers stored under [key] as a list of texts ([AppSettings.putStringList]), null if nothing is stored. */
fun readLongList(settings: AppSettings, key: String): LongArrayList? {
    if (!settings.hasKey(key)) return null
    return LongArrayList().apply { settings.getStringList(key).forEach { add(it.toLong()) } }
}
