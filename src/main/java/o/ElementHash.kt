package o

/** The hash [SortedObjectSet] orders by: identity-based, so equal but distinct objects stay apart. */
object ElementHash {

    fun hashOf(value: Any?): Int = System.identityHashCode(value)
}
