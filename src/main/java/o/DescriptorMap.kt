/*
 * Keeps databases and descriptors paired one-to-one in two insertion-ordered maps, so either side
 * can be looked up from the other.
 */
package o

/**
 * Two-way mapping between [WorkDatabase] and [Descriptor] instances.
 */
internal class DescriptorMap {
    private val forward = LinkedHashMap<WorkDatabase, Descriptor>()
    private val backward = LinkedHashMap<Descriptor, WorkDatabase>()

    fun put(database: WorkDatabase, descriptor: Descriptor) {
        // Re-pairing drops stale links in both directions: after (A, D1), putting (A, D2) removes
        // D1 from backward, and putting (B, D1) removes A from forward.
        forward.put(database, descriptor)?.let { backward.remove(it) }
        backward.put(descriptor, database)?.let { forward.remove(it) }
    }

    fun getDescriptor(database: WorkDatabase): Descriptor? = forward.get(database)

    fun getDatabase(descriptor: Descriptor): WorkDatabase? = backward.get(descriptor)

    fun remove(database: WorkDatabase) {
        val descriptor = forward.get(database)
        if (descriptor != null) backward.remove(descriptor)
        forward.remove(database)
    }
}
