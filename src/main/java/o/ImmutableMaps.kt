package o

import java.util.Collections

/**
 * A read-only copy of this map, keeping its order; later changes to this map don't reach it.
 */
fun <K, V> Map<K, V>.toImmutableMap(): Map<K, V> = when (size) {
    0 -> emptyMap()
    1 -> entries.first().let { (key, value) -> Collections.singletonMap(key, value) }
    else -> Collections.unmodifiableMap(LinkedHashMap(this))
}
