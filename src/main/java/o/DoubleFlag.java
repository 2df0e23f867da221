/*
 * Double flag type: parses the stored string with Double.parseDouble and logs text that fails to
 * parse, returning null for it.
 */
package o;

import android.util.Log;

final class DoubleFlag extends FlagValue {
    DoubleFlag(FlagsBuilder flagsBuilder, String str, java.lang.Double d, boolean flag) {
        super(flagsBuilder, str, d, true, null);
    }

    @Override
    final java.lang.Object parseValue(java.lang.Object obj) {
        String str = (String) obj;
        try {
            return java.lang.Double.valueOf(java.lang.Double.parseDouble(str));
        } catch (java.lang.NumberFormatException unused) {
            // Null signals the base class that the value is invalid. Text such as "1e3" still
            // parses, to 1000.0.
            String name = super.getName();
            StringBuilder sb = new StringBuilder();
            sb.append("Invalid double value for ");
            sb.append(name);
            sb.append(": ");
            sb.append(str);
            Log.e("PhenotypeFlag", sb.toString());
            return null;
        }
    }
}
