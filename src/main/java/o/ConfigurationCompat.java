/*
 * Builds a LocaleListCompat from a Configuration. API 24 and later use the full locale list, while
 * older levels wrap the single locale field.
 */
package o;

import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

public final class ConfigurationCompat {

    /**
     * Keeps the API 24 call in its own class so it is reached only after the version check.
     */
    static class Api24Impl {
        static LocaleList getLocales(Configuration configuration) {
            return configuration.getLocales();
        }
    }

    public static LocaleListCompat forConfiguration(Configuration configuration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return LocaleListCompat.forLocaleList(Api24Impl.getLocales(configuration));
        }
        return LocaleListCompat.forLocales(configuration.locale);
    }
}
