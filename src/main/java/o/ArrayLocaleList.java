package o;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Locale;

/**
 * A {@link LocaleListBackend} over an array of locales, for releases before API 24. A locale
 * given twice is kept once, at its first place; a null locale is rejected.
 */
final class ArrayLocaleList implements LocaleListBackend {
    private final Locale[] locales;
    private final String languageTags;

    ArrayLocaleList(Locale... localeArr) {
        if (localeArr.length == 0) {
            locales = new Locale[0];
            languageTags = "";
            return;
        }
        LinkedHashSet<Locale> unique = new LinkedHashSet<>();
        for (int i = 0; i < localeArr.length; i++) {
            Locale locale = localeArr[i];
            if (locale == null) {
                throw new NullPointerException("list[" + i + "] is null");
            }
            unique.add(locale);
        }
        locales = unique.toArray(new Locale[0]);
        ArrayList<String> tags = new ArrayList<>();
        for (Locale locale : locales) {
            tags.add(locale.toLanguageTag());
        }
        languageTags = TextUtils.join(",", tags);
    }

    @Override
    public Locale get(int index) {
        return index >= 0 && index < locales.length ? locales[index] : null;
    }

    @Override
    public boolean isEmpty() {
        return locales.length == 0;
    }

    @Override
    public int size() {
        return locales.length;
    }

    @Override
    public String toLanguageTags() {
        return languageTags;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ArrayLocaleList
                && Arrays.equals(locales, ((ArrayLocaleList) obj).locales);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(locales);
    }

    @Override
    public String toString() {
        return "[" + languageTags + "]";
    }
}
