/*
 * Boolean flag type that turns a stored string into TRUE or FALSE by matching the two shared
 * patterns; any other text is logged with the flag's name and yields null.
 */
package o;

import android.util.Log;

final class BooleanFlag extends FlagValue {
    BooleanFlag(FlagsBuilder flagsBuilder, String str, Boolean bool, boolean flag) {
        super(flagsBuilder, str, bool, true, null);
    }

    @Override
    final java.lang.Object parseValue(java.lang.Object obj) {
        if (FlagPatterns.TRUE_PATTERN.matcher((CharSequence) obj).matches()) {
            return Boolean.TRUE;
        }
        if (FlagPatterns.FALSE_PATTERN.matcher((CharSequence) obj).matches()) {
            return Boolean.FALSE;
        }
        // A null result tells the base class the stored text could not be used for this flag.
        String name = super.getName();
        String str = (String) obj;
        StringBuilder sb = new StringBuilder();
        sb.append("Invalid boolean value for ");
        sb.append(name);
        sb.append(": ");
        sb.append(str);
        Log.e("PhenotypeFlag", sb.toString());
        return null;
    }
}
