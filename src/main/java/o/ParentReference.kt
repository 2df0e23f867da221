package o

/**
 * Each resolve call returns a value typed by the key's T.
 */
interface ParentReference {
    /** Resolves the value of type [T] for the given [key] */
    fun <T> resolve(key: ResourceKey<T>): T
}
