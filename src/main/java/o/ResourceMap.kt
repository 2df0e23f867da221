package o

/**
 * The values a node provides, by their [ResourceKey]s.
 */
abstract class ResourceMap {

    /** The value provided under [resource]; fails when this map does not hold that key. */
    abstract operator fun <T> get(resource: ResourceKey<T>?): T

    /** Whether this map provides a value under [resource]. */
    abstract operator fun contains(resource: ResourceKey<*>?): Boolean
}
