/*
 * Wraps a locale-list backend: PlatformLocaleList on API 24 and later, ArrayLocaleList before.
 * Lookups, size, tags, equality, hash and toString all delegate to that backend. Instances come
 * from a platform LocaleList, a Locale array or a comma-separated tag string, and the empty list
 * is shared.
 */
package o;

import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public final class LocaleListCompat {
    /**
     * Built through forLocales, so the shared empty list uses the backend that suits the running
     * API level.
     */
    private static final LocaleListCompat EMPTY = forLocales(new Locale[0]);
    private final LocaleListBackend impl;

    static class Api24Impl {
        static LocaleList forLocales(Locale... locales) {
            return new LocaleList(locales);
        }
    }

    static class LanguageTags {
        private static final Locale[] PSEUDO_LOCALES = {new Locale("en", "XA"), new Locale("ar", "XB")};

        static Locale forLanguageTag(String tag) {
            return Locale.forLanguageTag(tag);
        }
    }

    private LocaleListCompat(LocaleListBackend backend) {
        this.impl = backend;
    }

    public static LocaleListCompat forLocaleList(LocaleList localeList) {
        return new LocaleListCompat(new PlatformLocaleList(localeList));
    }

    /**
     * On API 24 and later, the array is wrapped in a platform LocaleList; otherwise
     * ArrayLocaleList holds it directly.
     */
    public static LocaleListCompat forLocales(Locale... locales) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return forLocaleList(Api24Impl.forLocales(locales));
        }
        return new LocaleListCompat(new ArrayLocaleList(locales));
    }

    public Locale getLocale(int index) {
        return this.impl.get(index);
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

    public static LocaleListCompat getEmpty() {
        return EMPTY;
    }

    /**
     * Null or "" returns the shared empty list. The split limit of -1 keeps trailing empty
     * entries, so "en-US,fr," yields three locales, the last parsed from the empty string. Each
     * entry is parsed with Locale.forLanguageTag, which expects hyphenated tags.
     */
    public static LocaleListCompat forLanguageTags(String tags) {
        if (tags == null || tags.isEmpty()) {
            return getEmpty();
        }
        String[] tagList = tags.split(",", -1);
        int length = tagList.length;
        Locale[] locales = new Locale[length];
        for (int i = 0; i < length; i++) {
            locales[i] = LanguageTags.forLanguageTag(tagList[i]);
        }
        return forLocales(locales);
    }

    /**
     * Splits on '-' or, failing that, '_' into language, country and variant, and ignores any
     * parts after the third. For example, "en-US" gives language en and country US, "zh_Hant_TW"
     * gives language zh, country Hant and variant TW, and a tag with neither separator becomes a
     * language-only locale.
     */
    static Locale parseLanguageTag(String tag) {
        Locale locale = null;
        if (tag.contains("-")) {
            String[] parts = tag.split("-", -1);
            if (parts.length > 2) {
                locale = new Locale(parts[0], parts[1], parts[2]);
            } else if (parts.length > 1) {
                locale = new Locale(parts[0], parts[1]);
            } else if (parts.length == 1) {
                locale = new Locale(parts[0]);
            }
        } else if (!tag.contains("_")) {
            return new Locale(tag);
        } else {
            String[] parts = tag.split("_", -1);
            if (parts.length > 2) {
                locale = new Locale(parts[0], parts[1], parts[2]);
            } else if (parts.length > 1) {
                locale = new Locale(parts[0], parts[1]);
            } else if (parts.length == 1) {
                locale = new Locale(parts[0]);
            }
        }
        if (locale != null) {
            return locale;
        }
        throw new IllegalArgumentException("Can not parse language tag: [" + tag + "]");
    }

    @Override
    public boolean equals(Object obj) {
        // A null or non-LocaleListCompat argument gives false; otherwise the two backends decide
        // equality.
        if (!(obj instanceof LocaleListCompat)) {
            return false;
        }
        return this.impl.equals(((LocaleListCompat) obj).impl);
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
