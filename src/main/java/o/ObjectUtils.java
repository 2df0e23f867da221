/*
 * Static helpers for null-tolerant equality, hashing several values, comparing Bundles and
 * building toString text of the form SimpleName{a=1, b=2}.
 */
package o;

import android.os.Bundle;
import com.google.android.gms.common.internal.Preconditions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public final class ObjectUtils {

    /**
     * Collects preformatted name=value strings in insertion order and joins them after the
     * instance's simple class name.
     */
    public static final class ToStringHelper {
        private final List fields;
        private final java.lang.Object instance;

        ToStringHelper(java.lang.Object instance) {
            Preconditions.checkNotNull(instance);
            this.instance = instance;
            this.fields = new ArrayList();
        }

        public ToStringHelper add(String name, java.lang.Object value) {
            Preconditions.checkNotNull(name);
            // The pair is turned into text now, so later changes to value don't show in toString. A
            // null value prints as "null".
            this.fields.add(name + "=" + value);
            return this;
        }

        public String toString() {
            // The capacity of 100 is only a starting size; the builder grows as needed.
            StringBuilder sb = new StringBuilder(100);
            sb.append(this.instance.getClass().getSimpleName());
            sb.append('{');
            int size = this.fields.size();
            for (int i = 0; i < size; i++) {
                sb.append((String) this.fields.get(i));
                // Puts the separator only between pairs: with three fields, ", " follows indices 0
                // and 1, not 2, and with no fields the result is Name{}.
                if (i < size - 1) {
                    sb.append(", ");
                }
            }
            sb.append('}');
            return sb.toString();
        }
    }

    public static int hash(java.lang.Object... values) {
        // Hashes the varargs array element by element, so equal values in the same order give the
        // same hash.
        return Arrays.hashCode(values);
    }

    public static ToStringHelper of(java.lang.Object instance) {
        return new ToStringHelper(instance);
    }

    public static boolean equalBundles(Bundle first, Bundle second) {
        if (first != null && second != null) {
            // Equal sizes plus first's keys containing all of second's keys mean the two key sets
            // are equal.
            if (first.size() != second.size()) {
                return false;
            }
            Set<String> keySet = first.keySet();
            if (!keySet.containsAll(second.keySet())) {
                return false;
            }
            for (String key : keySet) {
                // Values go through equal, not a recursive comparison, so nested Bundles count as
                // equal only if their own equals says so.
                if (!equal(first.get(key), second.get(key))) {
                    return false;
                }
            }
            return true;
        }
        // Reached when either Bundle is null, which makes the result true only when both are null.
        return first == second;
    }

    public static boolean equal(java.lang.Object first, java.lang.Object second) {
        // The identity check comes first, so two nulls are equal. second is never dereferenced.
        return first == second || (first != null && first.equals(second));
    }
}
