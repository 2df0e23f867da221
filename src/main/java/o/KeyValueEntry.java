package o;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

/**
 * {@code Map.Entry<K, V>} implementation-independent representation of key/value pair.
 *
 * @param <L> the type of key held by this entry
 * @param <R> the type of value held by this entry
 */
@SuppressWarnings("rawtypes")
public abstract class KeyValueEntry<L, R> implements Map.Entry<L, R>, Comparable, Serializable {
    /** Shared empty array. */
    public static final KeyValueEntry<?, ?>[] EMPTY_ARRAY = new Sentinel[0];

    // sentinel element
    static final class Sentinel<L, R> extends KeyValueEntry {
        private Sentinel() {
        }

        @Override public int compareTo(final java.lang.Object o) {
            // A sentinel has null key and value, so it compares through the same key-then-value
            // chain.
            return super.compareWith((KeyValueEntry) o);
        }

        @Override public java.lang.Object setValue(final java.lang.Object value) {
            // The sentinel holds no state, so the value is ignored.
            return null;
        }

        @Override public R value() {
            return null;
        }

        @Override public L key() {
            return null;
        }
    }

    @Override public int compareTo(final java.lang.Object that) {
        // Throws ClassCastException when the argument is not a KeyValueEntry.
        return compareWith((KeyValueEntry<L, R>) that);
    }

    /**
     * Compare KeyValue over key then value.
     *
     * @param kv KeyValue of the same type
     */
    public int compareWith(final KeyValueEntry<L, R> kv) {
        // Keys decide the order; values only break ties between equal keys.
        return new CompareChain()
                .compare(key(), kv.key())
                .compare(value(), kv.value())
                .result();
    }

    @Override public boolean equals(final java.lang.Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof Map.Entry<?, ?>) {
            final Map.Entry kv = (Map.Entry<?, ?>) obj;
            // Equal to any Map.Entry with equal key and value, whatever its class; null matches
            // only null.
            return !(!Objects.equals(getKey(), kv.getKey()) || !Objects.equals(getValue(), kv.getValue()));
        }
        return false;
    }

    /**
     * Directly get key reference.
     */
    @Override public final L getKey() {
        return key();
    }

    @Override public R getValue() {
        return value();
    }

    /**
     * Return key's hashcode and value's hashcode xor combiner.
     */
    @Override public int hashCode() {
        // The XOR of key and value hashes keeps equal entries from different Map.Entry classes
        // hashing alike; null counts as 0.
        return Objects.hashCode(getKey()) ^ Objects.hashCode(getValue());
    }

    @Override public String toString() {
        return "(" + key() + "," + value() + ")";
    }

    public abstract L key();

    public abstract R value();
}
