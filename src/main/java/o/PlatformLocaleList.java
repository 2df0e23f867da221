package o;

import android.os.LocaleList;

import androidx.annotation.RequiresApi;

import java.util.Locale;

/**
 * A {@link LocaleListBackend} over the platform's {@link LocaleList} (API 24 and later).
 */
@RequiresApi(24)
final class PlatformLocaleList implements LocaleListBackend {
    private final LocaleList localeList;

    PlatformLocaleList(LocaleList localeList) {
        this.localeList = localeList;
    }

    @Override
    public Locale get(int index) {
        return localeList.get(index);
    }

    @Override
    public boolean isEmpty() {
        return localeList.isEmpty();
    }

    @Override
    public int size() {
        return localeList.size();
    }

    @Override
    public String toLanguageTags() {
        return localeList.toLanguageTags();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof PlatformLocaleList
                && localeList.equals(((PlatformLocaleList) obj).localeList);
    }

    @Override
    public int hashCode() {
        return localeList.hashCode();
    }

    @Override
    public String toString() {
        return localeList.toString();
    }
}
