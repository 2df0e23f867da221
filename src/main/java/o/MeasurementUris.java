package o;

import android.net.Uri;

public final class MeasurementUris {
    private static final UriCache cache = new UriCache();

    public static Uri getUri(String str) {
        synchronized (MeasurementUris.class) {
            UriCache uriCache = cache;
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
