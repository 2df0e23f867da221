package o;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The map that {@link CacheHolder} caches into; it may be read and cleared from any thread.
 */
final class CacheMap<K, V> extends ConcurrentHashMap<K, V> {
}
