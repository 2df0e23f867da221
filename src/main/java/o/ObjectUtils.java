package o;

import android.os.Bundle;
import com.google.android.gms.common.internal.Preconditions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public final class ObjectUtils {

    public static final class ToStringHelper {
        private final List fields;
        private final java.lang.Object instance;

        ToStringHelper(java.lang.Object obj) {
            Preconditions.checkNotNull(obj);
            this.instance = obj;
            this.fields = new ArrayList();
        }

        public ToStringHelper add(String str, java.lang.Object obj) {
            List list = this.fields;
            Preconditions.checkNotNull((java.lang.Object) str);
            // The pair is turned into text now, so later changes to obj don't show in toString. A
            // null value prints as "null".
            list.add(str + "=" + obj);
            return this;
        }

        public String toString() {
            StringBuilder sb = new StringBuilder(100);
            sb.append(this.instance.getClass().getSimpleName());
            sb.append('{');
            int size = this.fields.size();
            for (int i = 0; i < size; i++) {
                sb.append((String) this.fields.get(i));
                // The separator goes only between entries, e.g. "Foo{a=1, b=2}".
                if (i < size - 1) {
                    sb.append(", ");
                }
            }
            sb.append('}');
            return sb.toString();
        }
    }

    public static int hash(java.lang.Object... values) {
        // Order matters: hash(a, b) and hash(b, a) generally differ.
        return Arrays.hashCode(values);
    }

    public static ToStringHelper of(java.lang.Object obj) {
        return new ToStringHelper(obj);
    }

    public static boolean equalBundles(Bundle bundle, Bundle bundle2) {
        if (bundle != null && bundle2 != null) {
            // Equal sizes plus containsAll mean both bundles hold exactly the same keys.
            if (bundle.size() != bundle2.size()) {
                return false;
            }
            Set<String> keySet = bundle.keySet();
            if (!keySet.containsAll(bundle2.keySet())) {
                return false;
            }
            for (String str : keySet) {
                // Values are compared with equals, not recursively, so nested Bundles match only
                // by their own equals.
                if (!equal(bundle.get(str), bundle2.get(str))) {
                    return false;
                }
            }
            return true;
        }
        // Reached when either bundle is null: true only if both are null.
        return bundle == bundle2;
    }

    public static boolean equal(java.lang.Object obj, java.lang.Object obj2) {
        // The identity check comes first, so two nulls are equal. obj2 is never dereferenced.
        return obj == obj2 || (obj != null && obj.equals(obj2));
    }
}
