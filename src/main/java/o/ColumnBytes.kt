package o

import java.util.Collections

/** Read-only copies of collections. */
object ColumnBytes {

    /** An unmodifiable copy of [map]; later changes to [map] do not show in it. */
    fun <K, V> of(map: Map<K, V>): Map<K, V> =
        if (map.isEmpty()) emptyMap() else Collections.unmodifiableMap(LinkedHashMap(map))
}
