package o

/**
 * The constructor is private, so callers go through EMPTY or create.
 */
data class Tags private constructor(
    val tags: Map<Class<*>, Any>
) {

    /** Factory for [Tags]. */
    companion object Builder {

        /** An empty [Tags] object. */
        @JvmField
        val EMPTY = Tags(emptyMap())

        /** Creates a [Tags] instance from [map]. */
        fun create(map: Map<Class<*>, Any>): Tags {
            return Tags(ColumnBytes.of(map))
        }
    }
}
