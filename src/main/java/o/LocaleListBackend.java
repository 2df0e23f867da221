package o;

import java.util.Locale;

/**
 * The locales behind an {@link LocaleListCompat}, in order of preference.
 */
interface LocaleListBackend {
    Locale get(int index);

    boolean isEmpty();

    int size();

    /** The locales' language tags joined by commas. */
    String toLanguageTags();
}
