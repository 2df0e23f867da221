/*
 * Returns the content URI for the measurement package, building it once and caching it in a static
 * map.
 */
package o;

import android.net.Uri;
import androidx.collection.ArrayMap;

public final class MeasurementUris {
    private static final ArrayMap<String, Uri> cache = new ArrayMap<>();

    public static Uri getUri(String str) {
        // Every access to the map is guarded by the class lock. The argument takes no part, so
        // every call returns the same Uri after the first.
        synchronized (MeasurementUris.class) {
            ArrayMap<String, Uri> uriCache = cache;
            Uri uri = (Uri) uriCache.get("com.google.android.gms.measurement");
            if (uri != null) {
                return uri;
            }
            Uri parse = Uri.parse("content://com.google.android.gms.phenotype/".concat(String.valueOf(Uri.encode("com.google.android.gms.measurement"))));
            uriCache.put("com.google.android.gms.measurement", parse);
            return parse;
        }
    }
}
