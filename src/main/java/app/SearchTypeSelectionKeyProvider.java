/*
 * Supplies a string by decoding the KeyModule provide value; getValue and get both delegate to
 * static getString, which decodes anew on each call.
 */
package app;

import com.dradenia.locus.features.search.SearchTypeSelectionViewModel_HiltModules;

public final class SearchTypeSelectionKeyProvider implements ValueProvider<String> {
    @Override
    public String getValue() {
        return get();
    }

    public static String getString() {
        return Decoder.decode(SearchTypeSelectionViewModel_HiltModules.KeyModule.provide());
    }

    public String get() {
        return getString();
    }
}
