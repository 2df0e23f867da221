package o;

import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public final class AppMeasurementReceiver {
    /**
     * Shared instance returned for null or empty tag strings.
     */
    private static final AppMeasurementReceiver EMPTY = forLocales(new Locale[0]);
    private final LocaleListBackend impl;

    static class Api24Impl {
        static LocaleList forLocales(Locale... localeArr) {
            return new LocaleList(localeArr);
        }
    }

    static class LanguageTags {
        private static final Locale[] PSEUDO_LOCALES = {new Locale("en", "XA"), new Locale("ar", "XB")};

        static Locale forLanguageTag(String str) {
            return Locale.forLanguageTag(str);
        }
    }

    private AppMeasurementReceiver(LocaleListBackend backend) {
        this.impl = backend;
    }

    public static AppMeasurementReceiver forLocaleList(LocaleList localeList) {
        return new AppMeasurementReceiver(new PlatformLocaleList(localeList));
    }

    /**
     * API 24+ wraps a platform LocaleList, which rejects repeated locales with
     * IllegalArgumentException. Older releases use an array-backed list.
     */
    public static AppMeasurementReceiver forLocales(Locale... localeArr) {
        if (Build.VERSION.SDK_INT >= 24) {
            return forLocaleList(Api24Impl.forLocales(localeArr));
        }
        return new AppMeasurementReceiver(new ArrayLocaleList(localeArr));
    }

    public Locale getLocale(int i) {
        return this.impl.get(i);
    }

    public boolean isEmpty() {
        return this.impl.isEmpty();
    }

    public int size() {
        return this.impl.size();
    }

    public String toLanguageTags() {
        return this.impl.toLanguageTags();
    }

    public static AppMeasurementReceiver getEmpty() {
        return EMPTY;
    }

    public static AppMeasurementReceiver forLanguageTags(String str) {
        if (str == null || str.isEmpty()) {
            return getEmpty();
        }
        // Limit -1 keeps trailing empty parts. "en-US,fr," gives three tags, and the last one is
        // empty.
        String[] split = str.split(",", -1);
        int length = split.length;
        Locale[] localeArr = new Locale[length];
        for (int i = 0; i < length; i++) {
            localeArr[i] = LanguageTags.forLanguageTag(split[i]);
        }
        return forLocales(localeArr);
    }

    /**
     * Accepts '-' or '_' as the separator, with '-' checked first. The parts map to language,
     * country and variant, and any part after the third is dropped. For example "zh_TW_x" gives
     * zh/TW/x, and "a-b-c-d" loses "d".
     */
    static Locale parseLanguageTag(String str) {
        Locale locale = null;
        if (str.contains("-")) {
            String[] split = str.split("-", -1);
            if (split.length > 2) {
                locale = new Locale(split[0], split[1], split[2]);
            } else if (split.length > 1) {
                locale = new Locale(split[0], split[1]);
            } else if (split.length == 1) {
                locale = new Locale(split[0]);
            }
        } else if (!str.contains("_")) {
            return new Locale(str);
        } else {
            String[] split2 = str.split("_", -1);
            if (split2.length > 2) {
                locale = new Locale(split2[0], split2[1], split2[2]);
            } else if (split2.length > 1) {
                locale = new Locale(split2[0], split2[1]);
            } else if (split2.length == 1) {
                locale = new Locale(split2[0]);
            }
        }
        if (locale != null) {
            return locale;
        }
        throw new IllegalArgumentException("Can not parse language tag: [" + str + "]");
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AppMeasurementReceiver)) {
            return false;
        }
        // Equality and hashing depend entirely on the backend.
        return this.impl.equals(((AppMeasurementReceiver) obj).impl);
    }

    @Override
    public int hashCode() {
        return this.impl.hashCode();
    }

    @Override
    public String toString() {
        return this.impl.toString();
    }
}
