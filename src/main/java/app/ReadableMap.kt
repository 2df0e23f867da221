package app

/**
 * A map that can be read only.
 */
public interface ReadableMap<K, V> : Map<K, V>
