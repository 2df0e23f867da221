/*
 * Looks up a string in a two-level table, keyed first by the URI's text and then by the key; the
 * first and second arguments take no part.
 */
package o;

import android.net.Uri;

public final class ConfigLookup {
    private final NestedMap table;

    public final String lookup(Uri uri, String first, String second, String key) {
        if (uri != null) {
            String uriStr = uri.toString();
            NestedMap namedTable = (NestedMap) table.get(uriStr);
            if (namedTable == null) {
                return null;
            }
            // String.valueOf turns a null key into the text "null", so the lookup does not throw.
            return (String) namedTable.get("".concat(String.valueOf(key)));
        }
        return null;
    }

    ConfigLookup(NestedMap table) {
        this.table = table;
    }
}
