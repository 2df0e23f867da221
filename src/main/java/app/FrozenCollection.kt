package app

/**
 * A read-only collection.
 */
public interface FrozenCollection<out E> : Collection<E>
