package o

/**
 * One provided value: the [key] it is provided under and the [value] itself.
 */
class ResourceEntry<T>(private val key: ResourceKey<T>, private val value: T) {

    /** The key this entry provides its value under. */
    fun read(): ResourceKey<T> = key

    /** The provided value. */
    fun value(): T = value
}
