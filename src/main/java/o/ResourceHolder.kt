/*
 * Answers lookups only for the key the current entry reports; get throws for any other key, and
 * update swaps the entry.
 */
package o

class ResourceHolder(time: ResourceEntry<*>) : ResourceMap() {
    private var source = time
    fun update(value: ResourceEntry<*>) {
        source = value
    }

    override fun <T> get(resource: ResourceKey<T>?): T {
        check(resource === source.read())
        return source.value() as T
    }

    override fun contains(resource: ResourceKey<*>?): Boolean {
        return resource === source.read()
    }
}
