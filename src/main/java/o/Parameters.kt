/*
 * An immutable map of named entries, each pairing a value with an optional memory-cache key
 * string. newBuilder hands the map to a Builder, which holds its own mutable copy, and build wraps
 * that copy back into a new Parameters. Equality, hash and iteration all follow the underlying
 * map.
 */
package o

class Parameters private constructor(
    private val entries: Map<String, o.Parameters.Entry>
) : Iterable<Pair<String, o.Parameters.Entry>> {

    constructor() : this(emptyMap<String, o.Parameters.Entry>())

    companion object {
        @JvmField
        val EMPTY: o.Parameters = o.Parameters()
    }

    /**
     * The cast is unchecked. A missing key or a null value gives null, but a value of another type
     * is not caught here and fails later, where the caller uses it as T.
     */
    fun <T> get(key: String): T? {
        val entry = entries[key]
        return entry?.value as T?
    }

    fun isEmpty(): Boolean = entries.isEmpty()

    fun stringValues(): Map<String, String> {
        if (isEmpty()) return emptyMap()

        // Entries without a cache key are dropped, so the result can be smaller than the map. For
        // example, {a: (1, "x"), b: (2, null)} yields {a: "x"}.
        return entries.mapNotNull { (key, entry) ->
            entry.memoryCacheKey?.let { key to it }  // take only non-null cache keys and map to Pair
        }.toMap()  // convert list of pairs to map
    }

    override fun iterator(): Iterator<Pair<String, o.Parameters.Entry>> {
        // Builds a fresh list of pairs on each call, so iterating cannot alter entries.
        return entries.map { (key, value) -> key to value }.iterator()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is o.Parameters && entries == other.entries
    }

    override fun hashCode(): Int = entries.hashCode()

    override fun toString(): String {
        return "Parameters(entries=$entries)"
    }

    fun newBuilder(): o.Parameters.Builder = o.Parameters.Builder(this)

    class Builder {
        private val entries: MutableMap<String, o.Parameters.Entry>

        constructor() {
            entries = mutableMapOf()
        }

        constructor(parameters: o.Parameters) {
            // Copies the source map, so changes made through this builder never reach the original
            // Parameters.
            entries = parameters.entries.toMutableMap()
        }

        fun build(): o.Parameters {
            return o.Parameters(entries = entries.toImmutableMap())
        }
    }

    class Entry(val value: Any?, val memoryCacheKey: String?) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is o.Parameters.Entry) return false
            return value == other.value && memoryCacheKey == other.memoryCacheKey
        }

        override fun hashCode(): Int {
            var result = value?.hashCode() ?: 0
            result = 31 * result + (memoryCacheKey?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "Entry(value=$value, memoryCacheKey=$memoryCacheKey)"
        }
    }
}
