package core

/**
 * The properties of an accessibility node, each stored under its [PropertyKey].
 */
class PropertyStore {

    /**
     * Takes the properties that keys hand over.
     */
    interface Receiver {
        fun <T> set(key: PropertyKey<T>, value: T)
    }

    private val values = LinkedHashMap<PropertyKey<*>, Any?>()

    /** The receiver that stores each value under its key, replacing the value stored before. */
    val receiver: Receiver = object : Receiver {
        override fun <T> set(key: PropertyKey<T>, value: T) {
            values[key] = value
        }
    }

    /** The value stored under [key], null when none is. */
    @Suppress("UNCHECKED_CAST")
    operator fun <T> get(key: PropertyKey<T>): T? = values[key] as T?
}
