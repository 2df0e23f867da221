/*
 * Long flag type: parses the stored string with Long.parseLong and logs text that fails to parse,
 * returning null for it.
 */
package o;

import android.util.Log;

final class LongFlag extends FlagValue {
    LongFlag(FlagsBuilder flagsBuilder, String str, Long l, boolean flag) {
        super(flagsBuilder, str, l, true, null);
    }

    @Override
    final java.lang.Object parseValue(java.lang.Object obj) {
        String str = (String) obj;
        try {
            return Long.valueOf(Long.parseLong(str));
        } catch (java.lang.NumberFormatException unused) {
            // Decimals such as "1.5" and values beyond the long range both fail here.
            String name = super.getName();
            StringBuilder sb = new StringBuilder();
            sb.append("Invalid long value for ");
            sb.append(name);
            sb.append(": ");
            sb.append(str);
            Log.e("PhenotypeFlag", sb.toString());
            return null;
        }
    }
}
