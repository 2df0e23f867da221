package o;

import java.util.HashMap;

/**
 * A table of named values that may hold further tables; {@link ConfigLookup} reads one by URI,
 * then the value by key.
 */
final class NestedMap extends HashMap<String, Object> {
}
